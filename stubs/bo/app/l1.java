// Stand-in for the Braze SDK's internal l1 (its obfuscated name): the geofence request intervals, in seconds.
package bo.app;

public final class l1 {
    public static final String i = "Braze geofence requests";

    /** The least time between two geofence requests, and between two reports. */
    public int g;
    public int h;
}
