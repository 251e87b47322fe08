// Stand-in for the Braze SDK's internal q (its obfuscated name): the data-sync state: whether a session is open (h) and
// the network is up (b); d() works out from both whether the SDK sends its data (syncing). Its receiver
// (q.a) follows the connectivity broadcasts.
package bo.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import app.braze.subscribers.ConnectivityEventTask;
import java.util.concurrent.Executor;

public final class q {
    public static final String l = "Braze sync";

    public final o b = new o();
    public volatile z h = z.NO_SESSION;
    public volatile boolean syncing;
    public final a receiver;

    public q(c0 bus, Executor executor) {
        receiver = new a(this, bus, executor);
    }

    public void d() {
        syncing = h == z.OPEN_SESSION && b.connected;
    }

    /** Takes a connectivity broadcast off the main thread (ConnectivityEventTask does the work). */
    public static final class a extends BroadcastReceiver {
        public final q owner;
        private final c0 bus;
        private final Executor executor;

        a(q owner, c0 bus, Executor executor) {
            this.owner = owner;
            this.bus = bus;
            this.executor = executor;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            executor.execute(new ConnectivityEventTask(this, context, intent, bus, goAsync()));
        }
    }
}
