package cynelia.com.occasio.ui.presentation.interface_objects.widgets.stroke;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask.Mask;

/**
 * A line of one colour and width along a view's shape, moved outwards by offset pixels.
 */
public class Stroke {
    private final int colour;
    private final int width;
    private final int offset;

    public Stroke(int colour, int width, int offset) {
        this.colour = colour;
        this.width = width;
        this.offset = offset;
    }

    /**
     * Drawn by the parent, behind or over the view, whose top left is at left, top.
     */
    public static void stroke(Stroke stroke, Mask mask, View view, Canvas canvas, int left, int top) {
        if (stroke == null || stroke.width <= 0 || view.getVisibility() != View.VISIBLE) return;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke.width);
        paint.setColor(stroke.colour);
        Path path = Mask.shapeOf(mask, view);
        if (stroke.offset != 0 && view.getWidth() > 0 && view.getHeight() > 0) {
            Matrix grow = new Matrix();
            grow.setScale((view.getWidth() + 2f * stroke.offset) / view.getWidth(),
                    (view.getHeight() + 2f * stroke.offset) / view.getHeight(),
                    view.getWidth() / 2f, view.getHeight() / 2f);
            path.transform(grow);
        }
        path.offset(left, top);
        canvas.drawPath(path, paint);
    }
}
