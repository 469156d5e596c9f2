/*
 * Turns four corner radii into a clockwise path over the box from 0,0 to width and height. Each
 * radius is used for both x and y, so every corner is a circular arc.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * A rectangle with its own radius, in pixels, at each corner.
 */
public class CornerRadiusMask extends Mask {
    private final float topLeading;
    private final float topTrailing;
    private final float bottomLeading;
    private final float bottomTrailing;

    public CornerRadiusMask(float topLeading, float topTrailing, float bottomLeading, float bottomTrailing) {
        this.topLeading = topLeading;
        this.topTrailing = topTrailing;
        this.bottomLeading = bottomLeading;
        this.bottomTrailing = bottomTrailing;
    }

    @Override
    public Path getPath(int width, int height) {
        Path path = new Path();
        // addRoundRect takes x,y radius pairs clockwise from top-left, so bottomTrailing comes
        // before bottomLeading; leading is always put on the left.
        path.addRoundRect(new RectF(0, 0, width, height), new float[]{
                topLeading, topLeading, topTrailing, topTrailing,
                bottomTrailing, bottomTrailing, bottomLeading, bottomLeading}, Path.Direction.CW);
        return path;
    }
}
