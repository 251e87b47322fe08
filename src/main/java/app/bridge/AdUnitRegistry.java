/*
 * Keeps one insertion-ordered map of demand sources per ad type, keyed by id; createUnit and
 * getUnit both route through unitsFor to pick the map.
 */
package app.bridge;

import app.model.AdType;
import app.model.DemandSource;

import app.listeners.ControllerDelegate;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdUnitRegistry {
    public Map<String, DemandSource> rewardedVideoUnits = new LinkedHashMap<String, DemandSource>();
    public Map<String, DemandSource> interstitialUnits = new LinkedHashMap<String, DemandSource>();
    public Map<String, DemandSource> bannerUnits = new LinkedHashMap<String, DemandSource>();

    /**
     * Compares enum names case-insensitively; Banner, Interstitial and RewardedVideo each map to
     * their own table, while OfferWall and OfferWallCredits fall through to null.
     */
    public final Map<String, DemandSource> unitsFor(AdType type) {
        if (type.name().equalsIgnoreCase(AdType.RewardedVideo.name())) {
            return rewardedVideoUnits;
        } else if (type.name().equalsIgnoreCase(AdType.Interstitial.name())) {
            return interstitialUnits;
        } else if (type.name().equalsIgnoreCase(AdType.Banner.name())) {
            return bannerUnits;
        }

        return null;
    }

    public DemandSource createUnit(AdType type, String id, Map<String, String> extraParams, ControllerDelegate listener) {
        DemandSource unit = new DemandSource(id, id, extraParams, listener);

        Map<String, DemandSource> units;

        // The unit is returned even when not stored: an empty or null id, or a type with no map,
        // skips registration, and a repeated id replaces the earlier entry.
        if (!TextUtils.isEmpty(id) && ((units = unitsFor(type)) != null)) {
            units.put(id, unit);
        }

        return unit;
    }

    public DemandSource getUnit(AdType type, String id) {
        Map<String, DemandSource> units;

        if (!TextUtils.isEmpty(id) && ((units = unitsFor(type)) != null)) {
            return units.get(id);
        }

        return null;
    }
}
