package cynelia.com.occasio.ui.presentation.interface_objects.widgets.shadow;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask.Mask;

/**
 * A view's shadow: its shape offset by dx, dy and blurred by radius, in one colour.
 */
public class Shadow {
    private final int dx;
    private final int dy;
    private final int radius;
    private final int colour;

    public Shadow(int dx, int dy, int radius, int colour) {
        this.dx = dx;
        this.dy = dy;
        this.radius = radius;
        this.colour = colour;
    }

    /**
     * Drawn by the parent beneath the view, whose top left is at left, top.
     */
    public static void shadow(Shadow shadow, Mask mask, View view, Canvas canvas, int left, int top) {
        if (shadow == null || view.getVisibility() != View.VISIBLE) return;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(shadow.colour);
        if (shadow.radius > 0) {
            paint.setMaskFilter(new BlurMaskFilter(shadow.radius, BlurMaskFilter.Blur.NORMAL));
        }
        Path path = Mask.shapeOf(mask, view);
        path.offset(left + shadow.dx, top + shadow.dy);
        canvas.drawPath(path, paint);
    }
}
