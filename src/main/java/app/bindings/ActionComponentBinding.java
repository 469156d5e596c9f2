/*
 * Wraps the action-component layout so callers get typed references to its finish button,
 * component container and header instead of repeated id lookups. inflate builds
 * LayoutIds.fragment_action_component and hands the root to bind. bind finds each child by id and
 * constructs the binding only when all three are present. A caller therefore never holds a binding
 * with a null view field.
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

import dropin.LayoutIds;
import dropin.ViewIds;

public final class ActionComponentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton finishButton;

  @NonNull
  public final FrameLayout componentContainer;

  @NonNull
  public final TextView header;

  private ActionComponentBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton finishButton, @NonNull FrameLayout componentContainer,
      @NonNull TextView header) {
    this.rootView = rootView;
    this.finishButton = finishButton;
    this.componentContainer = componentContainer;
    this.header = header;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionComponentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the caller must put getRoot() into a hierarchy
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionComponentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root can take its layout parameters, and attaching is left
    // to the addView below; this keeps the inflated root, not the parent, as what bind receives.
    // With attachToParent true the parent must not be null, or addView fails with a
    // NullPointerException.
    View root = inflater.inflate(LayoutIds.fragment_action_component, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionComponentBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, with id naming it for the error.
    int id;
    missingId: {
      id = ViewIds.button_finish;
      AppCompatButton finishButton = rootView.findViewById(id);
      if (finishButton == null) {
        break missingId;
      }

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

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException here even when every child was found.
      return new ActionComponentBinding((LinearLayout) rootView, finishButton, componentContainer,
          header);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
