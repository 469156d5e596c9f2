/*
 * Holds typed references to the payment_control_fragment_view layout. Its root must be a
 * FrameLayout containing a loading frame, a circular progress indicator and a linear layout.
 * inflate builds the layout, optionally adds it to a parent, and hands the root to bind, which
 * finds each child by id and fails on the first missing one.
 */
package cynelia.com.occasio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import cynelia.com.occasio.R;

import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class PaymentControlFragmentViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout rootFrame;

  @NonNull
  public final FrameLayout loadingFrame;

  @NonNull
  public final CircularProgressIndicator loadingProgressBar;

  @NonNull
  public final LinearLayout rootLinearLayout;

  private PaymentControlFragmentViewBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout rootFrame, @NonNull FrameLayout loadingFrame,
      @NonNull CircularProgressIndicator loadingProgressBar,
      @NonNull LinearLayout rootLinearLayout) {
    this.rootView = rootView;
    this.rootFrame = rootFrame;
    this.loadingFrame = loadingFrame;
    this.loadingProgressBar = loadingProgressBar;
    this.rootLinearLayout = rootLinearLayout;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentControlFragmentViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false means parent only supplies layout parameters; attaching is done by hand below,
    // and only when attachToParent is true.
    View root = inflater.inflate(R.layout.payment_control_fragment_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentControlFragmentViewBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that could not be found
    int id;
    missingId: {
      // rootFrame is the root view itself cast to FrameLayout, so getRoot and rootFrame return the
      // same object; a root of another type throws ClassCastException here.
      FrameLayout rootFrame = (FrameLayout) rootView;

      id = R.id.payment_control_loading_frame_layout;
      FrameLayout loadingFrame = ViewBindings.findChildViewById(rootView, id);
      if (loadingFrame == null) {
        break missingId;
      }

      id = R.id.payment_control_loading_progress_bar;
      CircularProgressIndicator loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = R.id.root_linear_layout_view;
      LinearLayout rootLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (rootLinearLayout == null) {
        break missingId;
      }

      return new PaymentControlFragmentViewBinding((FrameLayout) rootView, rootFrame, loadingFrame,
          loadingProgressBar, rootLinearLayout);
    }
    // id still holds the last id tried, which is the missing one, and its resource name goes into
    // the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
