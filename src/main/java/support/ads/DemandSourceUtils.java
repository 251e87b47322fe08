package support.ads;

import app.model.AdType;
import app.model.DemandSource;

public final class DemandSourceUtils {
    /**
     * The product type the unit names in its extra params ("productType"), else the given type.
     */
    public static AdType getAdType(DemandSource unit, AdType otherwise) {
        String type = unit.extraParams == null ? null : unit.extraParams.get("productType");
        for (AdType t : AdType.values()) {
            if (t.name().equalsIgnoreCase(type)) {
                return t;
            }
        }
        return otherwise;
    }

    /**
     * Whether the unit is a bidding instance ("isBidding" in its extra params); null when it does not say.
     */
    public static Boolean isBidding(DemandSource unit) {
        String bidding = unit.extraParams == null ? null : unit.extraParams.get("isBidding");
        return bidding == null ? null : Boolean.valueOf(bidding);
    }
}
