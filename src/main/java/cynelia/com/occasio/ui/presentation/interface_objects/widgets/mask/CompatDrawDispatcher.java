/*
 * Static forwarders for the drawing hooks that tolerate absent participants. Methods taking an
 * IOccasioCompat call it only when it is non-null, so views can call them before any compat is
 * attached. The dispatch methods instead take a child view and forward only when that child
 * implements IOccasioCompatible, so a parent can call them for every child whether or not the
 * child takes part.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask;

import android.graphics.Canvas;
import android.view.View;

import cynelia.com.occasio.ui.presentation.interface_objects.views.IOccasioCompatible;

public final class CompatDrawDispatcher {

    public static void compatConnected(IOccasioCompat iOccasioCompat, View view) {
        if (iOccasioCompat != null) {
            iOccasioCompat.compatConnected(view);
        }
    }

    public static void dispatchPostDrawFromParent(View view, Canvas canvas, int left, int top, int right, int bottom) {
        // Plain Android views fail this check and receive nothing.
        if (view instanceof IOccasioCompatible) {
            ((IOccasioCompatible) view).postDrawFromParent(canvas, left, top, right, bottom);
        }
    }

    public static void postDrawFromParent(IOccasioCompat iOccasioCompat, View view, Canvas canvas, int left, int top, int right, int bottom) {
        if (iOccasioCompat != null) {
            iOccasioCompat.postDrawFromParent(view, canvas, left, top, right, bottom);
        }
    }

    public static void postOnDraw(IOccasioCompat iOccasioCompat, View view, Canvas canvas) {
        if (iOccasioCompat != null) {
            iOccasioCompat.postOnDraw(view, canvas);
        }
    }

    public static void preDraw(IOccasioCompat iOccasioCompat, View view, Canvas canvas) {
        if (iOccasioCompat != null) {
            iOccasioCompat.preDraw(view, canvas);
        }
    }

    public static void dispatchPreDrawFromParent(View view, Canvas canvas, int left, int top, int right, int bottom) {
        if (view instanceof IOccasioCompatible) {
            ((IOccasioCompatible) view).preDrawFromParent(canvas, left, top, right, bottom);
        }
    }

    public static void preDrawFromParent(IOccasioCompat iOccasioCompat, View view, Canvas canvas, int left, int top, int right, int bottom) {
        if (iOccasioCompat != null) {
            iOccasioCompat.preDrawFromParent(view, canvas, left, top, right, bottom);
        }
    }

    public static void preOnDraw(IOccasioCompat iOccasioCompat, View view, Canvas canvas) {
        if (iOccasioCompat != null) {
            iOccasioCompat.preOnDraw(view, canvas);
        }
    }

    /**
     * The type parameter is named View and hides android.view.View here, so any IOccasioCompatible
     * is accepted; a null view is ignored, while a null compat is still set on a non-null view.
     */
    public static <View extends IOccasioCompatible> void attachCompat(View view, IOccasioCompat iOccasioCompat) {
        if (view != null) {
            view.setOccasioCompat(iOccasioCompat);
        }
    }

}
