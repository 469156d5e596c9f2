/*
 * Binds the generic-component layout: a FrameLayout container, header, pay button and progress
 * bar, held as final fields beside the LinearLayout root. inflate builds
 * LayoutIds.fragment_generic_component and passes its root to bind. bind checks the four ids in
 * order and constructs only when every view is found. Otherwise it throws a NullPointerException
 * carrying the resource name of the first missing id. Its views match the gift-card component
 * binding except for a pay button where that one has a redeem button.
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

public final class GenericComponentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout componentContainer;

  @NonNull
  public final TextView header;

  @NonNull
  public final AppCompatButton payButton;

  @NonNull
  public final ContentLoadingProgressBar progressBar;

  private GenericComponentBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout componentContainer, @NonNull TextView header,
      @NonNull AppCompatButton payButton, @NonNull ContentLoadingProgressBar progressBar) {
    this.rootView = rootView;
    this.componentContainer = componentContainer;
    this.header = header;
    this.payButton = payButton;
    this.progressBar = progressBar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GenericComponentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater; the addView below does the attaching, so
    // the returned binding's root is always the inflated layout.
    View root = inflater.inflate(LayoutIds.fragment_generic_component, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GenericComponentBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, with id naming it for the error.
    int id;
    missingId: {
      // The container is checked first, so a layout lacking it is reported as missing
      // componentContainer even if other views are also absent.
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

      id = ViewIds.payButton;
      AppCompatButton payButton = rootView.findViewById(id);
      if (payButton == null) {
        break missingId;
      }

      id = ViewIds.progressBar;
      ContentLoadingProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so a wrong root type surfaces as
      // ClassCastException rather than a missing-view message.
      return new GenericComponentBinding((LinearLayout) rootView, componentContainer, header,
          payButton, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
