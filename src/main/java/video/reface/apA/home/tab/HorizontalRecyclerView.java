/*
 * A RecyclerView that claims each touch gesture from its parent when the gesture starts. On every
 * move it hands the gesture back only when the step since the previous event is more vertical than
 * horizontal.
 */
package video.reface.apA.home.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class HorizontalRecyclerView extends RecyclerView {
    public int lastX = 0;
    public int lastY = 0;

    public HorizontalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Keeps the parent from intercepting the touch unless the move is mostly vertical
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Raw screen coordinates keep the reference point from shifting as the list itself
        // scrolls.
        int x = (int) e.getRawX();
        int y = (int) e.getRawY();
        int action = e.getAction();
        if (action == 0) {
            getParent().requestDisallowInterceptTouchEvent(true);
            // The first move of this gesture is measured from here.
            this.lastX = x;
            this.lastY = y;
        } else if (action != 2) {
            return super.dispatchTouchEvent(e);
        } else {
            int deltaX = Math.abs(x - this.lastX);
            int deltaY = Math.abs(y - this.lastY);
            // Ties go to the list: a step of 5 px right and 5 px down keeps the parent out, while
            // 3 px right and 8 px down lets the parent intercept.
            getParent().requestDisallowInterceptTouchEvent(deltaX >= deltaY);
            this.lastX = x;
            this.lastY = y;
        }
        return super.dispatchTouchEvent(e);
    }
}
