/*
 * Wraps the share_sheet layout: inflate builds the view tree, finds the share and save TextViews
 * by id, and keeps them in public fields beside the LinearLayout root that getRoot returns.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.LinearLayout;

import cynelia.com.occasio.R;

/**
 * Binding for layout share_sheet: the share and save buttons of the share sheet.
 */
public final class ShareSheetBinding {
    private final LinearLayout rootView;
    public final TextView shareImageView;
    public final TextView saveImageView;

    private ShareSheetBinding(LinearLayout rootView, TextView shareImageView, TextView saveImageView) {
        this.rootView = rootView;
        this.shareImageView = shareImageView;
        this.saveImageView = saveImageView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ShareSheetBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching and then adding the view by hand keeps root as the layout's
        // own view rather than parent, so the LinearLayout cast below holds either way; parent
        // must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.share_sheet, parent, false);
        if (attachToParent) parent.addView(root);
        return new ShareSheetBinding((LinearLayout) root, root.findViewById(R.id.share_image_view), root.findViewById(R.id.save_image_view));
    }
}
