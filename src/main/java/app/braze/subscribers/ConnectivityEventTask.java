/*
 * Handles a connectivity broadcast. It looks up the system ConnectivityManager and passes it, with
 * the intent, to the owner's b field (cast to bo.app.o). It then calls d on the owner. Any
 * exception is logged and forwarded to the error logger, and the broadcast's PendingResult is
 * finished whether the work succeeded or failed.
 */
package app.braze.subscribers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.appboy.support.AppboyLogger;

public final class ConnectivityEventTask implements Runnable {
    public final bo.app.q.a receiver;
    public final Context context;
    public final Intent intent;
    public final bo.app.c0 logger;
    /**
     * A PendingResult comes from BroadcastReceiver.goAsync(), and finish must be called once so
     * the system stops holding the broadcast open.
     */
    public final BroadcastReceiver.PendingResult pendingResult;
    @Override
    public final void run() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            ((bo.app.o) receiver.owner.b).a(intent, connectivityManager);
            receiver.owner.d();
        } catch (Exception e) {
            AppboyLogger.e(bo.app.q.l, "Failed to process connectivity event.", e);
            // A failure while forwarding the error is caught on its own, so it cannot escape run
            // and skip the finish call below.
            try {
                ((bo.app.b0) logger).a(e, Throwable.class);
            } catch (Exception e2) {
                AppboyLogger.e(bo.app.q.l, "Failed to log throwable.", e2);
            }
        }
        // The broadcast stays alive until the work is done.
        pendingResult.finish();
    }
    public ConnectivityEventTask(bo.app.q.a receiverHolder, Context context, Intent intent, bo.app.c0 errorLogger, BroadcastReceiver.PendingResult pendingResult) {
        this.receiver = receiverHolder;
        this.context = context;
        this.intent = intent;
        this.logger = errorLogger;
        this.pendingResult = pendingResult;
    }
}
