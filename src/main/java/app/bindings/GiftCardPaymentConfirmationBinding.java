/*
 * Binds the gift-card payment confirmation layout: a bottom-sheet indicator, a
 * change-payment-method button, a pay button, a progress bar, a gift-card list and a
 * remaining-balance text. inflate builds LayoutIds.fragment_gift_card_payment_confirmation and
 * passes the root to bind. bind resolves six ids in order. The indicator is not kept as a raw
 * view: it is wrapped in a nested FrameBinding, and that wrapper is created before the remaining
 * lookups run. Construction happens only after all six are found.
 */
package app.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import dropin.LayoutIds;
import dropin.ViewIds;

public final class GiftCardPaymentConfirmationBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the FrameBinding wrapper, not the indicator view itself; FrameBinding offers no getter
   * for the view it wraps.
   */
  @NonNull
  public final FrameBinding bottomSheet;

  @NonNull
  public final AppCompatButton change_payment_method_button;

  @NonNull
  public final AppCompatButton payButton;

  @NonNull
  public final ContentLoadingProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView_giftCards;

  @NonNull
  public final AppCompatTextView textView_remainingBalance;

  private GiftCardPaymentConfirmationBinding(@NonNull LinearLayout rootView,
      @NonNull FrameBinding bottomSheet,
      @NonNull AppCompatButton change_payment_method_button, @NonNull AppCompatButton payButton,
      @NonNull ContentLoadingProgressBar progressBar, @NonNull RecyclerView recyclerViewGiftCards,
      @NonNull AppCompatTextView textViewRemainingBalance) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.change_payment_method_button = change_payment_method_button;
    this.payButton = payButton;
    this.progressBar = progressBar;
    this.recyclerView_giftCards = recyclerViewGiftCards;
    this.textView_remainingBalance = textViewRemainingBalance;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GiftCardPaymentConfirmationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach; attachToParent is honoured by the addView below, which
    // needs a non-null parent.
    View root = inflater.inflate(LayoutIds.fragment_gift_card_payment_confirmation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GiftCardPaymentConfirmationBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, with id naming it for the error.
    int id;
    missingId: {
      id = ViewIds.bottom_sheet_indicator;
      // Looked up as a plain View because FrameBinding.bind takes a View and does the FrameLayout
      // cast itself.
      View bottomSheet = rootView.findViewById(id);
      if (bottomSheet == null) {
        break missingId;
      }
      // FrameBinding.bind casts to FrameLayout, so an indicator of another type throws
      // ClassCastException here, before the other five ids are checked; its own null check cannot
      // trigger because null was already handled by the break above.
      FrameBinding bottomSheetBinding = FrameBinding.bind(bottomSheet);

      id = ViewIds.change_payment_method_button;
      AppCompatButton changePaymentMethodButton = rootView.findViewById(id);
      if (changePaymentMethodButton == null) {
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

      id = ViewIds.recyclerView_giftCards;
      RecyclerView recyclerViewGiftCards = rootView.findViewById(id);
      if (recyclerViewGiftCards == null) {
        break missingId;
      }

      id = ViewIds.textView_remainingBalance;
      // The balance view is requested as AppCompatTextView, the more specific type, unlike the
      // plain TextView headers in sibling bindings.
      AppCompatTextView textViewRemainingBalance = rootView.findViewById(id);
      if (textViewRemainingBalance == null) {
        break missingId;
      }

      return new GiftCardPaymentConfirmationBinding((LinearLayout) rootView, bottomSheetBinding,
          changePaymentMethodButton, payButton, progressBar, recyclerViewGiftCards,
          textViewRemainingBalance);
    }
    // Example: with the indicator present but recyclerView_giftCards missing, id holds
    // ViewIds.recyclerView_giftCards here and its resource name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
