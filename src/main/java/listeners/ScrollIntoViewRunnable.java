package listeners;

import android.graphics.Rect;
import android.view.View;

/**
 * Asks the view's parents to scroll so the view becomes visible.
 */
public final class ScrollIntoViewRunnable implements Runnable {
    public final View view;

    public ScrollIntoViewRunnable(View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        View target = this.view;
        Rect it = new Rect(0, 0, this.view.getWidth(), this.view.getHeight());
        // getHitRect overwrites the whole rectangle, so the size passed to the constructor is
        // replaced.
        this.view.getHitRect(it);
        // The hit rectangle is in the parent's coordinates; shift it into the view's own.
        it.offset(-this.view.getLeft(), -this.view.getTop());
        // Passing false allows the scroll to be animated or delayed.
        target.requestRectangleOnScreen(it, false);
    }
}
