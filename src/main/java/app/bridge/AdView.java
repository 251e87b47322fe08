package app.bridge;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The area an ad shows in, added to the activity's content and removed again at the controller page's word.
 */
public class AdView extends FrameLayout {
    public AdView(Activity activity) {
        super(activity);
    }

    /**
     * The view's parent; for a view not yet shown, the activity's content view.
     */
    public static ViewGroup parentOf(AdView view) {
        if (view.getParent() instanceof ViewGroup) {
            return (ViewGroup) view.getParent();
        }
        return (ViewGroup) ((Activity) view.getContext()).findViewById(android.R.id.content);
    }
}
