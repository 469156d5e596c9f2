package cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask;

import android.view.View;

/**
 * Decides a view's size from the measure specs its parent gives.
 */
public interface IOccasioArchitect {
    Derivation derive(View widget, int widthMeasureSpec, int heightMeasureSpec);

    /**
     * An exact width and height in pixels.
     */
    class Derivation {
        private final int width;
        private final int height;

        public Derivation(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getViewWidthSpec() {
            return View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        }

        public int getViewHeightSpec() {
            return View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        }
    }
}
