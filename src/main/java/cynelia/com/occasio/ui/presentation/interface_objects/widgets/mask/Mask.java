package cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask;

import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Path;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * The shape a view is cut to. Its shadow and stroke follow the same shape.
 */
public abstract class Mask {

    /**
     * The shape for a view of the given size, with its origin at the view's top left.
     */
    public abstract Path getPath(int width, int height);

    /**
     * The view's outline follows the mask, so its elevation shadow has the same shape.
     */
    public static void compatConnected(Mask mask, View view) {
        if (mask == null) {
            view.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        } else {
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setConvexPath(mask.getPath(view.getWidth(), view.getHeight()));
                }
            });
        }
        view.invalidate();
    }

    /**
     * Clips the canvas to the mask before the view draws, background included.
     */
    public static void mask(Mask mask, View view, Canvas canvas) {
        if (mask != null) {
            canvas.clipPath(mask.getPath(view.getWidth(), view.getHeight()));
        }
    }

    /**
     * The mask's shape or, without a mask, the view's rectangle.
     */
    public static Path shapeOf(Mask mask, View view) {
        if (mask != null) return mask.getPath(view.getWidth(), view.getHeight());
        Path path = new Path();
        path.addRect(0, 0, view.getWidth(), view.getHeight(), Path.Direction.CW);
        return path;
    }
}
