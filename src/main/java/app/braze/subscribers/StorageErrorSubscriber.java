/*
 * Forwards a w0 storage exception to the n1 in the controller's field c with a false flag, where
 * ErrorLogSubscriber passes true. Any failure is logged instead of propagating to the event
 * publisher.
 */
package app.braze.subscribers;

import bo.app.n1;
import bo.app.w0;

import com.appboy.events.IEventSubscriber;
import com.appboy.support.AppboyLogger;

public final class StorageErrorSubscriber implements IEventSubscriber {
    public final bo.app.a0 manager;
    @Override
    public final void trigger(Object obj) {
        bo.app.a0 sessionController = this.manager;
        w0 storageException = (w0) obj;
        try {
            ((n1) sessionController.c).a(storageException, false);
        } catch (Exception e) {
            AppboyLogger.e(bo.app.a0.s, "Failed to log the storage exception.", e);
        }
    }
    public StorageErrorSubscriber(bo.app.a0 sessionController) {
        this.manager = sessionController;
    }
}
