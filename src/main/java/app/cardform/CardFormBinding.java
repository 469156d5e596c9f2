/*
 * Binds the card entry form to typed fields, using the cards package's layout and id tables rather
 * than the dropin ones. The form has 25 views: an address input, an installments dropdown, two
 * brand-logo slots, the card and holder inputs with their TextInputLayouts, and a store-payment
 * switch. Unlike the other bindings, inflate attaches the layout straight into the caller's parent
 * and then binds that parent, so the stored root is the parent ViewGroup, kept as an uncast View.
 * That is why attaching must finish before bind runs. bind checks every id in alphabetical order
 * of its name and constructs only when all 25 are found.
 */
package app.cardform;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.SwitchCompat;

import com.adyen.checkout.card.ui.AddressFormInput;
import com.adyen.checkout.card.ui.CardNumberInput;
import com.adyen.checkout.card.ui.ExpiryDateInput;
import com.adyen.checkout.card.ui.SecurityCodeInput;
import com.adyen.checkout.card.ui.SocialSecurityNumberInput;
import com.adyen.checkout.components.ui.view.AdyenTextInputEditText;
import com.adyen.checkout.components.ui.view.RoundCornerImageView;
import com.google.android.material.textfield.TextInputLayout;

import cards.LayoutIds;
import cards.ViewIds;

public final class CardFormBinding {
  /**
   * When built through inflate this is the caller's parent, not a layout root, and no getter
   * exposes it.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AddressFormInput addressFormInput;

  /**
   * The dropdown and textInputLayout_installments are bound separately; bind requires both ids to
   * exist.
   */
  @NonNull
  public final AppCompatAutoCompleteTextView autoCompleteTextView_installments;

  @NonNull
  public final LinearLayout cardBrandLogo_container;

  /**
   * The primary and secondary logo slots are each a FrameLayout plus a RoundCornerImageView; bind
   * checks each of the four ids independently and not how they are nested.
   */
  @NonNull
  public final FrameLayout cardBrandLogo_container_primary;

  @NonNull
  public final FrameLayout cardBrandLogo_container_secondary;

  @NonNull
  public final RoundCornerImageView cardBrandLogo_imageView_primary;

  @NonNull
  public final RoundCornerImageView cardBrandLogo_imageView_secondary;

  /**
   * The holder uses the plain AdyenTextInputEditText, while number, expiry, security code and
   * social security number use their own input classes; each pairs by name with a textInputLayout_
   * field.
   */
  @NonNull
  public final AdyenTextInputEditText editText_cardHolder;

  @NonNull
  public final CardNumberInput editText_cardNumber;

  @NonNull
  public final ExpiryDateInput editText_expiryDate;

  /**
   * Both KCP inputs are required by bind like every other field; only their presence in the layout
   * is checked, not their visibility.
   */
  @NonNull
  public final AdyenTextInputEditText editText_kcpBirthDateOrTaxNumber;

  @NonNull
  public final AdyenTextInputEditText editText_kcpCardPassword;

  @NonNull
  public final AdyenTextInputEditText editText_postalCode;

  @NonNull
  public final SecurityCodeInput editText_securityCode;

  @NonNull
  public final SocialSecurityNumberInput editText_socialSecurityNumber;

  @NonNull
  public final SwitchCompat switch_storePaymentMethod;

  /**
   * Nine TextInputLayout fields follow, one for each text entry including the installments
   * dropdown, matched by suffix.
   */
  @NonNull
  public final TextInputLayout textInputLayout_cardHolder;

  @NonNull
  public final TextInputLayout textInputLayout_cardNumber;

  @NonNull
  public final TextInputLayout textInputLayout_expiryDate;

  @NonNull
  public final TextInputLayout textInputLayout_installments;

  @NonNull
  public final TextInputLayout textInputLayout_kcpBirthDateOrTaxNumber;

  @NonNull
  public final TextInputLayout textInputLayout_kcpCardPassword;

  @NonNull
  public final TextInputLayout textInputLayout_postalCode;

  @NonNull
  public final TextInputLayout textInputLayout_securityCode;

  @NonNull
  public final TextInputLayout textInputLayout_socialSecurityNumber;

  /**
   * Many parameters share a type, such as the nine TextInputLayouts, so two arguments swapped in
   * bind's call would still compile and silently assign views to the wrong fields; the argument
   * order there must follow this list exactly.
   */
  private CardFormBinding(@NonNull View rootView, @NonNull AddressFormInput addressFormInput,
      @NonNull AppCompatAutoCompleteTextView autoCompleteTextView_installments,
      @NonNull LinearLayout cardBrandLogo_container,
      @NonNull FrameLayout cardBrandLogo_container_primary,
      @NonNull FrameLayout cardBrandLogo_container_secondary,
      @NonNull RoundCornerImageView cardBrandLogo_imageView_primary,
      @NonNull RoundCornerImageView cardBrandLogo_imageView_secondary,
      @NonNull AdyenTextInputEditText editText_cardHolder,
      @NonNull CardNumberInput editText_cardNumber, @NonNull ExpiryDateInput editText_expiryDate,
      @NonNull AdyenTextInputEditText editText_kcpBirthDateOrTaxNumber,
      @NonNull AdyenTextInputEditText editText_kcpCardPassword,
      @NonNull AdyenTextInputEditText editText_postalCode,
      @NonNull SecurityCodeInput editText_securityCode,
      @NonNull SocialSecurityNumberInput editText_socialSecurityNumber,
      @NonNull SwitchCompat switch_storePaymentMethod,
      @NonNull TextInputLayout textInputLayout_cardHolder,
      @NonNull TextInputLayout textInputLayout_cardNumber,
      @NonNull TextInputLayout textInputLayout_expiryDate,
      @NonNull TextInputLayout textInputLayout_installments,
      @NonNull TextInputLayout textInputLayout_kcpBirthDateOrTaxNumber,
      @NonNull TextInputLayout textInputLayout_kcpCardPassword,
      @NonNull TextInputLayout textInputLayout_postalCode,
      @NonNull TextInputLayout textInputLayout_securityCode,
      @NonNull TextInputLayout textInputLayout_socialSecurityNumber) {
    this.rootView = rootView;
    this.addressFormInput = addressFormInput;
    this.autoCompleteTextView_installments = autoCompleteTextView_installments;
    this.cardBrandLogo_container = cardBrandLogo_container;
    this.cardBrandLogo_container_primary = cardBrandLogo_container_primary;
    this.cardBrandLogo_container_secondary = cardBrandLogo_container_secondary;
    this.cardBrandLogo_imageView_primary = cardBrandLogo_imageView_primary;
    this.cardBrandLogo_imageView_secondary = cardBrandLogo_imageView_secondary;
    this.editText_cardHolder = editText_cardHolder;
    this.editText_cardNumber = editText_cardNumber;
    this.editText_expiryDate = editText_expiryDate;
    this.editText_kcpBirthDateOrTaxNumber = editText_kcpBirthDateOrTaxNumber;
    this.editText_kcpCardPassword = editText_kcpCardPassword;
    this.editText_postalCode = editText_postalCode;
    this.editText_securityCode = editText_securityCode;
    this.editText_socialSecurityNumber = editText_socialSecurityNumber;
    this.switch_storePaymentMethod = switch_storePaymentMethod;
    this.textInputLayout_cardHolder = textInputLayout_cardHolder;
    this.textInputLayout_cardNumber = textInputLayout_cardNumber;
    this.textInputLayout_expiryDate = textInputLayout_expiryDate;
    this.textInputLayout_installments = textInputLayout_installments;
    this.textInputLayout_kcpBirthDateOrTaxNumber = textInputLayout_kcpBirthDateOrTaxNumber;
    this.textInputLayout_kcpCardPassword = textInputLayout_kcpCardPassword;
    this.textInputLayout_postalCode = textInputLayout_postalCode;
    this.textInputLayout_securityCode = textInputLayout_securityCode;
    this.textInputLayout_socialSecurityNumber = textInputLayout_socialSecurityNumber;
  }

  @NonNull
  public static CardFormBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, with id naming it for the error.
    int id;
    missingId: {
      // Lookups follow the id names alphabetically, which decides which id is reported when
      // several are missing.
      id = ViewIds.addressFormInput;
      AddressFormInput addressFormInput = rootView.findViewById(id);
      if (addressFormInput == null) {
        break missingId;
      }

      id = ViewIds.autoCompleteTextView_installments;
      // findViewById is generic, so the declared local type acts as a cast: a view with the right
      // id but another class throws ClassCastException here rather than yielding null.
      AppCompatAutoCompleteTextView autoCompleteTextViewInstallments = rootView.findViewById(id);
      if (autoCompleteTextViewInstallments == null) {
        break missingId;
      }

      id = ViewIds.cardBrandLogo_container;
      // The container is bound as a LinearLayout, while the two slots below it in this sequence
      // are FrameLayouts; any type mismatch in the layout fails at the matching assignment.
      LinearLayout cardBrandLogoContainer = rootView.findViewById(id);
      if (cardBrandLogoContainer == null) {
        break missingId;
      }

      id = ViewIds.cardBrandLogo_container_primary;
      FrameLayout cardBrandLogoContainerPrimary = rootView.findViewById(id);
      if (cardBrandLogoContainerPrimary == null) {
        break missingId;
      }

      id = ViewIds.cardBrandLogo_container_secondary;
      FrameLayout cardBrandLogoContainerSecondary = rootView.findViewById(id);
      if (cardBrandLogoContainerSecondary == null) {
        break missingId;
      }

      id = ViewIds.cardBrandLogo_imageView_primary;
      RoundCornerImageView cardBrandLogoImageViewPrimary = rootView.findViewById(id);
      if (cardBrandLogoImageViewPrimary == null) {
        break missingId;
      }

      id = ViewIds.cardBrandLogo_imageView_secondary;
      RoundCornerImageView cardBrandLogoImageViewSecondary = rootView.findViewById(id);
      if (cardBrandLogoImageViewSecondary == null) {
        break missingId;
      }

      id = ViewIds.editText_cardHolder;
      // All eight editText_ ids are checked before any textInputLayout_ id, in alphabetical order
      // from cardHolder to socialSecurityNumber.
      AdyenTextInputEditText editTextCardHolder = rootView.findViewById(id);
      if (editTextCardHolder == null) {
        break missingId;
      }

      id = ViewIds.editText_cardNumber;
      CardNumberInput editTextCardNumber = rootView.findViewById(id);
      if (editTextCardNumber == null) {
        break missingId;
      }

      id = ViewIds.editText_expiryDate;
      ExpiryDateInput editTextExpiryDate = rootView.findViewById(id);
      if (editTextExpiryDate == null) {
        break missingId;
      }

      id = ViewIds.editText_kcpBirthDateOrTaxNumber;
      AdyenTextInputEditText editTextKcpBirthDateOrTaxNumber = rootView.findViewById(id);
      if (editTextKcpBirthDateOrTaxNumber == null) {
        break missingId;
      }

      id = ViewIds.editText_kcpCardPassword;
      AdyenTextInputEditText editTextKcpCardPassword = rootView.findViewById(id);
      if (editTextKcpCardPassword == null) {
        break missingId;
      }

      id = ViewIds.editText_postalCode;
      AdyenTextInputEditText editTextPostalCode = rootView.findViewById(id);
      if (editTextPostalCode == null) {
        break missingId;
      }

      id = ViewIds.editText_securityCode;
      SecurityCodeInput editTextSecurityCode = rootView.findViewById(id);
      if (editTextSecurityCode == null) {
        break missingId;
      }

      id = ViewIds.editText_socialSecurityNumber;
      SocialSecurityNumberInput editTextSocialSecurityNumber = rootView.findViewById(id);
      if (editTextSocialSecurityNumber == null) {
        break missingId;
      }

      id = ViewIds.switch_storePaymentMethod;
      // A switch of any other class under this id would throw ClassCastException at this line.
      SwitchCompat switchStorePaymentMethod = rootView.findViewById(id);
      if (switchStorePaymentMethod == null) {
        break missingId;
      }

      id = ViewIds.textInputLayout_cardHolder;
      // Layouts are checked after every input, so a layout missing both editText_postalCode and
      // textInputLayout_cardHolder reports editText_postalCode.
      TextInputLayout textInputLayoutCardHolder = rootView.findViewById(id);
      if (textInputLayoutCardHolder == null) {
        break missingId;
      }

      id = ViewIds.textInputLayout_cardNumber;
      TextInputLayout textInputLayoutCardNumber = rootView.findViewById(id);
      if (textInputLayoutCardNumber == null) {
        break missingId;
      }

      id = ViewIds.textInputLayout_expiryDate;
      TextInputLayout textInputLayoutExpiryDate = rootView.findViewById(id);
      if (textInputLayoutExpiryDate == null) {
        break missingId;
      }

      id = ViewIds.textInputLayout_installments;
      TextInputLayout textInputLayoutInstallments = rootView.findViewById(id);
      if (textInputLayoutInstallments == null) {
        break missingId;
      }

      id = ViewIds.textInputLayout_kcpBirthDateOrTaxNumber;
      TextInputLayout textInputLayoutKcpBirthDateOrTaxNumber = rootView.findViewById(id);
      if (textInputLayoutKcpBirthDateOrTaxNumber == null) {
        break missingId;
      }

      id = ViewIds.textInputLayout_kcpCardPassword;
      TextInputLayout textInputLayoutKcpCardPassword = rootView.findViewById(id);
      if (textInputLayoutKcpCardPassword == null) {
        break missingId;
      }

      id = ViewIds.textInputLayout_postalCode;
      TextInputLayout textInputLayoutPostalCode = rootView.findViewById(id);
      if (textInputLayoutPostalCode == null) {
        break missingId;
      }

      id = ViewIds.textInputLayout_securityCode;
      TextInputLayout textInputLayoutSecurityCode = rootView.findViewById(id);
      if (textInputLayoutSecurityCode == null) {
        break missingId;
      }

      id = ViewIds.textInputLayout_socialSecurityNumber;
      // The last lookup; passing it means all 25 views were found.
      TextInputLayout textInputLayoutSocialSecurityNumber = rootView.findViewById(id);
      if (textInputLayoutSocialSecurityNumber == null) {
        break missingId;
      }

      // rootView is passed uncast, so bind accepts any View, including the parent ViewGroup that
      // inflate supplies.
      return new CardFormBinding(rootView, addressFormInput, autoCompleteTextViewInstallments,
          cardBrandLogoContainer, cardBrandLogoContainerPrimary, cardBrandLogoContainerSecondary,
          cardBrandLogoImageViewPrimary, cardBrandLogoImageViewSecondary, editTextCardHolder,
          editTextCardNumber, editTextExpiryDate, editTextKcpBirthDateOrTaxNumber,
          editTextKcpCardPassword, editTextPostalCode, editTextSecurityCode,
          editTextSocialSecurityNumber, switchStorePaymentMethod, textInputLayoutCardHolder,
          textInputLayoutCardNumber, textInputLayoutExpiryDate, textInputLayoutInstallments,
          textInputLayoutKcpBirthDateOrTaxNumber, textInputLayoutKcpCardPassword,
          textInputLayoutPostalCode, textInputLayoutSecurityCode, textInputLayoutSocialSecurityNumber);
    }
    // Example: if only textInputLayout_securityCode is absent, the 23 lookups before it succeed
    // and id holds ViewIds.textInputLayout_securityCode when the message is built.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static CardFormBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Despite the NonNull annotation the parent is checked explicitly, so a null parent fails with
    // the message "parent" before any inflation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate with a non-null root attaches the layout to parent and returns the
    // parent, so the return value adds nothing and is dropped.
    inflater.inflate(LayoutIds.card_view, parent);
    // Lookups search the whole parent subtree, so if the parent already contains views with any of
    // these ids, findViewById may return those rather than the freshly inflated ones.
    return CardFormBinding.bind(parent);
  }
}
