/*
 * Binds the card-component layout: a card input view, header, pay button, progress bar and a
 * recycler view for a list of cards, all kept as final public fields beside the LinearLayout root.
 * inflate builds LayoutIds.fragment_card_component and defers to bind. bind looks up each view by
 * id in declaration order and throws on the first one that is absent. All lookups happen once,
 * inside bind; afterwards callers only read the fields.
 */
package app.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import com.adyen.checkout.card.CardView;

import dropin.LayoutIds;
import dropin.ViewIds;

public final class CardComponentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView header;

  @NonNull
  public final AppCompatButton payButton;

  @NonNull
  public final ContentLoadingProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView_cardList;

  /**
   * recyclerViewCardList fills the field recyclerView_cardList; every other parameter goes to the
   * field of the same name.
   */
  private CardComponentBinding(@NonNull LinearLayout rootView, @NonNull CardView cardView,
      @NonNull TextView header, @NonNull AppCompatButton payButton,
      @NonNull ContentLoadingProgressBar progressBar,
      @NonNull RecyclerView recyclerViewCardList) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.header = header;
    this.payButton = payButton;
    this.progressBar = progressBar;
    this.recyclerView_cardList = recyclerViewCardList;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardComponentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.fragment_card_component, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardComponentBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, with id naming it for the error.
    int id;
    missingId: {
      // findViewById checks the root itself and then its descendants, so a card view nested at any
      // depth still resolves.
      id = ViewIds.cardView;
      CardView cardView = rootView.findViewById(id);
      if (cardView == null) {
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

      // The list is checked last, so a layout missing both the card view and the list reports only
      // the card view.
      id = ViewIds.recyclerView_cardList;
      RecyclerView recyclerViewCardList = rootView.findViewById(id);
      if (recyclerViewCardList == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after all five lookups
      // have succeeded.
      return new CardComponentBinding((LinearLayout) rootView, cardView, header, payButton,
          progressBar, recyclerViewCardList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
