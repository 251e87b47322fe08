/*
 * Records an analytics event that describes a demand source, then asks the web controller to
 * report that product with the extra data and callback. The event map holds only the fields whose
 * values are non-null.
 */
package app.bridge;

import app.analytics.Analytics;
import app.analytics.AnalyticsEvents;
import app.listeners.product.ApiCallback;
import app.model.AdType;
import app.model.DemandSource;
import app.utils.StringUtils;
import support.ads.DemandSourceUtils;
import support.outline.Outlines;

import java.util.HashMap;
import java.util.Map;

public class ProductReportTask implements Runnable {

    public final Controller controller;
    public final DemandSource adUnit;
    public final Map extraData;
    public final ApiCallback listener;

    public ProductReportTask(Controller owner, DemandSource unit, Map data, ApiCallback callback) {
        controller = owner;
        adUnit = unit;
        extraData = data;
        listener = callback;
    }

    @Override
    public void run() {
        HashMap<String, Object> hashMap = new HashMap<>();
        // adUnit must be non-null, because its name is read without a check.
        String val = adUnit.name;
        if (null != val)
            Outlines.putValue(val, hashMap, "demandsourcename");
        // getAdType is given Interstitial as its second argument; a null result leaves producttype
        // out of the map, and any other value is stored as encoded text.
        AdType type = DemandSourceUtils.getAdType(adUnit, AdType.Interstitial);
        if(null != type)
            hashMap.put("producttype", StringUtils.encode(type.toString()));
        // A null Boolean leaves isbiddinginstance out; otherwise its text form, true or false, is
        // encoded and stored.
        Boolean isBidding = DemandSourceUtils.isBidding(adUnit);
        if (null != isBidding)
            hashMap.put("isbiddinginstance", StringUtils.encode(isBidding.toString()));
        Analytics.report(AnalyticsEvents.REPORT_PRODUCT, hashMap);
        controller.webController.reportProduct(adUnit, extraData, listener);
    }
}
