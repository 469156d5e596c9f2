/*
 * Bundles a mask, a shadow and a stroke and maps them onto the draw hooks. The view's canvas is
 * masked before its own draw pass. The shadow, and a stroke set to "back", are drawn before the
 * parent draws the view, and a stroke set to "front" is drawn after it.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask;

import android.graphics.Canvas;
import android.view.View;

import cynelia.com.occasio.ui.presentation.interface_objects.widgets.shadow.Shadow;
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.stroke.Stroke;

public class OccasioCompat implements IOccasioCompat {

    private final Mask mask;
    private final Shadow shadow;
    private final Stroke stroke;

    /**
     * Compared case-insensitively with "back" and "front"; for null or any other value the stroke
     * is never drawn.
     */
    private final String strokePosition;


    public OccasioCompat(Mask mask, Shadow shadow, Stroke stroke, String strokePosition) {
        this.mask = mask;
        this.shadow = shadow;
        this.stroke = stroke;

        this.strokePosition = strokePosition;
    }

    @Override
    public void compatConnected(View view) {
        Mask.compatConnected(mask, view);
    }

    @Override
    public void preDraw(View view, Canvas canvas) {
        Mask.mask(mask, view, canvas);
    }

    @Override
    public void preDrawFromParent(View view, Canvas canvas, int left, int top, int right, int bottom) {
        if (strokePosition != null && strokePosition.equalsIgnoreCase("back")) {
            // The back stroke goes down before the shadow, so the shadow lands over it, and both
            // precede the view's own pixels; only the left and top margins reach Stroke and
            // Shadow.
            Stroke.stroke(stroke, mask, view, canvas, left, top);
        }

        Shadow.shadow(shadow, mask, view, canvas, left, top);
    }

    /**
     * Nothing happens at the onDraw stage; all work sits in the draw and parent hooks.
     */
    @Override
    public void preOnDraw(View view, Canvas canvas) {

    }

    @Override
    public void postOnDraw(View view, Canvas canvas) {

    }

    @Override
    public void postDrawFromParent(View view, Canvas canvas, int left, int top, int right, int bottom) {
        if (strokePosition != null && strokePosition.equalsIgnoreCase("front")) {
            Stroke.stroke(stroke, mask, view, canvas, left, top);
        }
    }
}
