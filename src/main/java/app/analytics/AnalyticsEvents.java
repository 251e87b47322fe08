/*
 * Names for analytics events, kept as string constants so every caller uses one shared spelling of
 * each event.
 */
package app.analytics;

public final class AnalyticsEvents {
    public static final String CONTROLLER_INIT = "controllerInit";
    public static final String CONTROLLER_READY = "controllerReady";
    public static final String CONTROLLER_FAILED = "controllerFailed";
    public static final String CONTROLLER_ABORTED = "controllerAborted";
    public static final String REPORT_PRODUCT = "reportProduct";
}
