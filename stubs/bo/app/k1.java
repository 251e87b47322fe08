// Stand-in for the Braze SDK's internal k1 (its obfuscated name): the geofence manager: whether geofences are on (l),
// how many may be registered (m) and the request intervals (j). Its requests are written to the manager's
// call log: there is no location service here.
package bo.app;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import com.appboy.configuration.AppboyConfigurationProvider;
import java.util.List;

public final class k1 {
    public static final String n = "Braze geofences";

    public final Context context;
    public final AppboyConfigurationProvider b;
    /** What b() is given when geofences are turned off. */
    public boolean h;
    public final l1 j = new l1();
    public boolean l;
    public int m;
    private final List<String> calls;

    k1(Context context, AppboyConfigurationProvider config, List<String> calls) {
        this.context = context;
        b = config;
        this.calls = calls;
    }

    /** The local check: the app may read the device's location. */
    public boolean a(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void b(boolean flag) {
        calls.add("i.b(" + flag + ")");
    }

    public void c(boolean flag) {
        calls.add("i.c(" + flag + ")");
    }
}
