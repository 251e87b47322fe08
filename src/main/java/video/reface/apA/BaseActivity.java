package video.reface.apA;

import androidx.appcompat.app.AppCompatActivity;

import video.reface.apA.analytics.AnalyticsDelegate;

/**
 * Base of the app's screens: gives them the app's analytics and the thanks-dialog hooks.
 */
public class BaseActivity extends AppCompatActivity {

    public AnalyticsDelegate getAnalyticsDelegate() {
        return ((RefaceApp) getApplication()).getAnalyticsDelegate();
    }

    /** Called when the thanks dialog for a purchase shows. */
    public void onShowThanksDialog() {
    }

    /** Called when the thanks dialog for a purchase is dismissed. */
    public void onDismissThanksDialog() {
    }
}
