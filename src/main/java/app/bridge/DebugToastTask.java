/*
 * Shows a long toast of the method name and the message on the current activity. It does so only
 * when the mobile controller's debug mode equals 3; otherwise run does nothing.
 */
package app.bridge;

import android.widget.Toast;

public class DebugToastTask implements Runnable{

    public final MobileController owner;
    public final String title;
    public final String message;

    public DebugToastTask(MobileController mobileController, String method, String msg) {
        owner = mobileController;
        title = method;
        message = msg;
    }

    @Override
    public void run() {
        if(owner.getDebugMode() == 3) {
            Toast.makeText(owner.getCurrentActivityContext(), this.title + " : " + this.message,
                    Toast.LENGTH_LONG).show();
        }
    }
}
