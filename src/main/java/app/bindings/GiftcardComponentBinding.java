/*
 * Binds the gift-card entry layout: a FrameLayout container, header, progress bar and redeem
 * button, kept as final fields beside the LinearLayout root. inflate builds
 * LayoutIds.fragment_giftcard_component and hands its root to bind. bind finds the four views in
 * order and constructs only when all are found. On the first missing id it throws a
 * NullPointerException naming that id's resource.
 */
package app.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.ContentLoadingProgressBar;

import dropin.LayoutIds;
import dropin.ViewIds;

public final class GiftcardComponentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout componentContainer;

  @NonNull
  public final TextView header;

  @NonNull
  public final ContentLoadingProgressBar progressBar;

  @NonNull
  public final AppCompatButton redeemButton;

  private GiftcardComponentBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout componentContainer, @NonNull TextView header,
      @NonNull ContentLoadingProgressBar progressBar, @NonNull AppCompatButton redeemButton) {
    this.rootView = rootView;
    this.componentContainer = componentContainer;
    this.header = header;
    this.progressBar = progressBar;
    this.redeemButton = redeemButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GiftcardComponentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout parameters only; attaching is left to addView so the inflated
    // root is the one bound.
    View root = inflater.inflate(LayoutIds.fragment_giftcard_component, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GiftcardComponentBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, with id naming it for the error.
    int id;
    missingId: {
      id = ViewIds.componentContainer;
      FrameLayout componentContainer = rootView.findViewById(id);
      if (componentContainer == null) {
        break missingId;
      }

      id = ViewIds.header;
      TextView header = rootView.findViewById(id);
      if (header == null) {
        break missingId;
      }

      id = ViewIds.progressBar;
      ContentLoadingProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      // The redeem button is looked up last, so it is reported only when the three views before it
      // are present.
      id = ViewIds.redeemButton;
      AppCompatButton redeemButton = rootView.findViewById(id);
      if (redeemButton == null) {
        break missingId;
      }

      // The LinearLayout cast runs after every lookup, so a wrong root type throws
      // ClassCastException instead of a missing-view message.
      return new GiftcardComponentBinding((LinearLayout) rootView, componentContainer, header,
          progressBar, redeemButton);
    }
    // getResourceName turns the numeric id into a package:type/name string; it throws if the id is
    // not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
