/*
 * Passes a published Throwable to the controller's c field, cast to n1, with a true flag, and logs
 * any failure instead of rethrowing it.
 */
package app.braze.subscribers;

import bo.app.n1;

import com.appboy.events.IEventSubscriber;
import com.appboy.support.AppboyLogger;

import java.util.concurrent.Semaphore;

public final class ErrorLogSubscriber implements IEventSubscriber {
    public final bo.app.a0 manager;
    /**
     * Optional. When it is set, it is released once per trigger, after the logging attempt, so a
     * waiting thread can go on.
     */
    public final Semaphore semaphore;
    @Override
    public final void trigger(Object obj) {
        bo.app.a0 sessionController = this.manager;
        Throwable throwable = (Throwable) obj;
        try {
            ((n1) sessionController.c).a(throwable, true);
        } catch (Exception e) {
            AppboyLogger.e(bo.app.a0.s, "Failed to log error.", e);
        } finally {
            if (semaphore != null) {
                semaphore.release();
            }
        }
    }
    public ErrorLogSubscriber(bo.app.a0 sessionController, Semaphore semaphore) {
        this.manager = sessionController;
        this.semaphore = semaphore;
    }
}
