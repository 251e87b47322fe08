/*
 * Parses product data from JSON, keeping productType and the unit count, with hasAdUnitCount
 * recording whether numOfAdUnits was present.
 */
package app.model;

public class ProductInfo extends JsonModel {
    public String productType;
    public String adUnitCount;
    public boolean hasAdUnitCount;

    public ProductInfo(String data) {
        super(data);

        if (ContainsKey("type"))
            GetString("type");

        // adUnitCount stays the string as given; hasAdUnitCount lets callers tell a missing key
        // from one that was present.
        if (ContainsKey("numOfAdUnits")) {
            adUnitCount = GetString("numOfAdUnits");
            hasAdUnitCount = true;
        } else
            hasAdUnitCount = false;

        if (ContainsKey("firstCampaignCredits"))
            GetString("firstCampaignCredits");

        if (ContainsKey("totalNumberCredits"))
            GetString("totalNumberCredits");

        if (ContainsKey("productType"))
            productType = GetString("productType");
    }
}
