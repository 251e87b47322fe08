// Stand-in for the Braze SDK's internal v3 (its obfuscated name): the device object cache, kept in SharedPreferences
// (e). The response parts it is given are written to the manager's call log.
package bo.app;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.List;

public final class v3 {
    public static final String g = "Braze device cache";

    public final SharedPreferences e;
    private final List<String> calls;

    v3(Context context, List<String> calls) {
        e = context.getSharedPreferences("braze.device_cache", Context.MODE_PRIVATE);
        this.calls = calls;
    }

    public void a(m2 part, boolean flag) {
        calls.add("f.a(" + part + "," + flag + ")");
    }
}
