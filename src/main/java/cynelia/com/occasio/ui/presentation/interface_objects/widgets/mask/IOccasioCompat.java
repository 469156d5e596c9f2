package cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask;

import android.graphics.Canvas;
import android.view.View;

/**
 * Draw hooks that an Occasio view calls around its own drawing, and that its parent calls around
 * drawing the view (left, top, right and bottom are the view's bounds in the parent).
 */
public interface IOccasioCompat {
    void compatConnected(View view);

    void preDraw(View view, Canvas canvas);

    void preDrawFromParent(View view, Canvas canvas, int left, int top, int right, int bottom);

    void preOnDraw(View view, Canvas canvas);

    void postOnDraw(View view, Canvas canvas);

    void postDrawFromParent(View view, Canvas canvas, int left, int top, int right, int bottom);
}
