package video.reface.apA;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.Unit;
import video.reface.apA.analytics.AnalyticsDelegate;
import video.reface.apA.billing.ThanksDialog;

/**
 * Base of the app's screens: gives them the app's analytics, and thanks for a purchase made from
 * the free-swaps limit or pre-ad dialogs (they start BuyActivity for request code 42).
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 42 && resultCode == RESULT_OK) {
            ThanksDialog dialog = new ThanksDialog();
            dialog.setDismissListener(() -> {
                onDismissThanksDialog();
                return Unit.INSTANCE;
            });
            dialog.show(getSupportFragmentManager(), ThanksDialog.class.getSimpleName());
            onShowThanksDialog();
        }
    }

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
