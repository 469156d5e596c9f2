/*
 * Binds the payment-methods list layout, whose only required child is a RecyclerView, to its
 * LinearLayout root. inflate builds LayoutIds.fragment_payment_methods_list and passes the root to
 * bind, which fails fast if the list is absent.
 */
package app.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import dropin.LayoutIds;
import dropin.ViewIds;

public final class PaymentMethodsListBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerView_paymentMethods;

  private PaymentMethodsListBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerViewPaymentMethods) {
    this.rootView = rootView;
    this.recyclerView_paymentMethods = recyclerViewPaymentMethods;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentMethodsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.fragment_payment_methods_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentMethodsListBinding bind(@NonNull View rootView) {
    // With just one required view there is nothing to short-circuit, so the check is done directly
    // rather than with a labelled block.
    int id = ViewIds.recyclerView_paymentMethods;
    RecyclerView recyclerViewPaymentMethods = rootView.findViewById(id);
    if (recyclerViewPaymentMethods == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root must be a LinearLayout; otherwise this cast throws ClassCastException.
    return new PaymentMethodsListBinding((LinearLayout) rootView, recyclerViewPaymentMethods);
  }
}
