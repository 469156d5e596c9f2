package cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask;

import android.view.View;

public final class ArchitectMeasureHelper {
    private ArchitectMeasureHelper() {
    }

    /**
     * Null without an architect: the view then measures as usual.
     */
    public static IOccasioArchitect.Derivation measure(IOccasioArchitect architect, View view, int widthMeasureSpec, int heightMeasureSpec) {
        return architect == null ? null : architect.derive(view, widthMeasureSpec, heightMeasureSpec);
    }
}
