// Stand-in for the Braze SDK's internal a0 (its obfuscated name): the central manager, holding the parts the
// event subscribers in app.braze.subscribers work on. Where the SDK's own work behind a call is not rebuilt
// (n(), o(), p() and the parts' unnamed calls), the call is written to calls.
package bo.app;

import android.content.Context;
import android.content.SharedPreferences;
import com.appboy.configuration.AppboyConfigurationProvider;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class a0 {
    public static final String s = "Braze";

    /** The calls made on the parts whose SDK work is not rebuilt, in order: "p()", "i.c(false)", ... */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    public final m1 a = new m1(calls);
    /** The event dispatcher; c is the same one. */
    public final n1 b;
    public final u1 c;
    public final Context d;
    public final PartCache e = new PartCache(calls);
    public final v3 f;
    public final k6 g = new k6(calls);
    public final j1 h;
    public final k1 i;
    public final b2 j = new b2(calls);
    /** The event bus. */
    public final c0 k;
    public final l6 l = new l6();
    public final CardPrefs m;
    public final AppboyConfigurationProvider q;

    public a0(Context context, b0 bus, t3 storage) {
        d = context;
        b = new n1(storage, calls);
        c = b;
        f = new v3(context, calls);
        h = new j1(storage);
        q = new AppboyConfigurationProvider(context);
        i = new k1(context, q, calls);
        k = bus;
        m = new CardPrefs(context);
    }

    public void n() {
        calls.add("n()");
    }

    public void o() {
        calls.add("o()");
    }

    public void p() {
        calls.add("p()");
    }

    /** The cache a server response's p2 part goes to (the SDK's name for it is not known). */
    public static final class PartCache {
        private final List<String> calls;

        PartCache(List<String> calls) {
            this.calls = calls;
        }

        public void a(p2 part, boolean flag) {
            calls.add("e.a(" + part + "," + flag + ")");
        }

        public void f() {
            calls.add("e.f()");
        }
    }

    /** Where the content cards' sync times are kept (the SDK's name for it is not known). */
    public static final class CardPrefs {
        public final SharedPreferences b;

        CardPrefs(Context context) {
            b = context.getSharedPreferences("braze.content_cards", Context.MODE_PRIVATE);
        }
    }
}
