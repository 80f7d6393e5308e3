/*
 * Stand-in for the wearable support library's SwipeDismissFrameLayout, which no registry serves.
 * Only what MenuActivity calls: a FrameLayout whose callbacks hear of a swipe to the right that
 * travels more than half its width.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class SwipeDismissFrameLayout extends FrameLayout {

    public abstract static class Callback {
        public void onDismissed(SwipeDismissFrameLayout layout) {
        }
    }

    private final ArrayList<Callback> callbacks = new ArrayList<>();
    private float downX;

    public SwipeDismissFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    /**
     * Watches every touch, so a swipe that starts on a child view counts too.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getX() - downX > getWidth() / 2f) {
            for (Callback callback : callbacks) {
                callback.onDismissed(this);
            }
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
}
