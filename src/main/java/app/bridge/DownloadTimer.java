/*
 * A countdown that serves as the controller startup timeout. Ticks only read the tag. When the
 * countdown finishes, it destroys the controller's web controller and fails the controller.
 */
package app.bridge;

import android.os.CountDownTimer;

public class DownloadTimer extends CountDownTimer {

    public final Controller controller;

    public DownloadTimer(Controller owner, long milli, long interval) {
        super(milli, interval);
        controller = owner;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        String tag = controller.tag;
    }

    @Override
    public void onFinish() {
        String tag = controller.tag;

        WebController webController = controller.webController;
        if(null != webController) {
            webController.destroy();
        }

        // fail is posted to the main handler so that the switch to FailedState runs on the main
        // thread.
        Controller.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Controller.fail(controller, "Controller download timeout");
            }
        });
    }
}
