// Stand-in for the Braze SDK's internal z2 (its obfuscated name): the server config: whether geofences are on (i), how
// many may be registered (g), the least seconds between geofence requests (e) and reports (f), and whether
// geofence reports are on (l). A negative number leaves the setting as it is.
package bo.app;

public final class z2 {
    public boolean i;
    public int g = -1;
    public int e = -1;
    public int f = -1;
    public boolean l;
}
