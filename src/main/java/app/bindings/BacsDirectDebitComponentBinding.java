/*
 * Holds typed references to the header, pay button, progress bar and view container of the Bacs
 * direct-debit layout, next to its LinearLayout root. inflate builds
 * LayoutIds.fragment_bacs_direct_debit_component and passes the root to bind. bind resolves the
 * four children in a fixed order and constructs the binding only if all are found. There is no
 * single-argument inflate here, so every caller states a parent and whether to attach.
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

public final class BacsDirectDebitComponentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView header;

  @NonNull
  public final AppCompatButton payButton;

  @NonNull
  public final ContentLoadingProgressBar progressBar;

  @NonNull
  public final FrameLayout viewContainer;

  private BacsDirectDebitComponentBinding(@NonNull LinearLayout rootView, @NonNull TextView header,
      @NonNull AppCompatButton payButton, @NonNull ContentLoadingProgressBar progressBar,
      @NonNull FrameLayout viewContainer) {
    this.rootView = rootView;
    this.header = header;
    this.payButton = payButton;
    this.progressBar = progressBar;
    this.viewContainer = viewContainer;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BacsDirectDebitComponentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by the explicit addView so that the inflated root is what gets returned
    // and bound; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(LayoutIds.fragment_bacs_direct_debit_component, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BacsDirectDebitComponentBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, with id naming it for the error.
    int id;
    missingId: {
      // Lookups run header, pay button, progress bar, view container, and when several views are
      // absent only the first in this order is named in the exception.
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

      id = ViewIds.viewContainer;
      FrameLayout viewContainer = rootView.findViewById(id);
      if (viewContainer == null) {
        break missingId;
      }

      // The cast is the only check on the root's type; a non-LinearLayout root throws
      // ClassCastException.
      return new BacsDirectDebitComponentBinding((LinearLayout) rootView, header, payButton,
          progressBar, viewContainer);
    }
    // Example: if only the progress bar is missing, id still holds ViewIds.progressBar at the
    // break, so that id's resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
