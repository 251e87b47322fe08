/*
 * Runs Controller.initialize with the captured activity, service and callback. Any exception it
 * throws is turned into Controller.fail, with the stack trace text as the reason.
 */
package app.bridge;

import android.app.Activity;
import android.util.Log;

import app.services.ApiService;

public class InitTask implements Runnable {

    public final Controller controller;
    public final Activity activity;
    public final ApiService service;
    public final ResultCallback callback;

    public InitTask(Controller owner, Activity context, ApiService apiService, ResultCallback resultCallback) {
        controller = owner;
        activity = context;
        service = apiService;
        callback = resultCallback;
    }

    @Override
    public void run() {
        try {
            Controller.initialize(controller, activity, service, callback);
        } catch (Exception e) {
            // Log.getStackTraceString gives the whole trace, so the failure reason shows where
            // initialization broke.
            Controller.fail(controller, Log.getStackTraceString(e));
        }
    }
}
