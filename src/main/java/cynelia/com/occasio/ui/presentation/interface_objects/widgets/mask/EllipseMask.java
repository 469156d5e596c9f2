/*
 * Returns, for any size, a clockwise oval inscribed in 0,0 to width and height; a square size
 * gives a circle.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * The ellipse that fills the view.
 */
public class EllipseMask extends Mask {
    @Override
    public Path getPath(int width, int height) {
        Path path = new Path();
        path.addOval(new RectF(0, 0, width, height), Path.Direction.CW);
        return path;
    }
}
