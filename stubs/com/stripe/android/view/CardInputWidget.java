// Stand-in: Stripe's card entry view. The Stripe Android SDK is not served and Stripe is a billing
// service, so it is not rebuilt. Three plain fields (number, MM/YY, CVC); it hands out payment
// method parameters only when the card is complete: a number that passes the Luhn check, a month
// 1-12 and a CVC of 3-4 digits. Entering a card pays nothing.
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.PaymentMethodCreateParams;

public class CardInputWidget extends LinearLayout {
    private final EditText number;
    private final EditText expiry;
    private final EditText cvc;

    public CardInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        number = field(context, "1234 1234 1234 1234", 3);
        expiry = field(context, "MM/YY", 1);
        cvc = field(context, "CVC", 1);
    }

    private EditText field(Context context, String hint, float weight) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return field;
    }

    public void setCardNumber(String cardNumber) {
        number.setText(cardNumber);
    }

    public void setExpiryDate(int month, int year) {
        expiry.setText(String.format("%02d/%02d", month, year % 100));
    }

    public void setCvcCode(String cvcCode) {
        cvc.setText(cvcCode);
    }

    /** Null while the card is incomplete or invalid. */
    public PaymentMethodCreateParams getPaymentMethodCreateParams() {
        String digits = number.getText().toString().replace(" ", "");
        String[] date = expiry.getText().toString().split("/");
        String code = cvc.getText().toString();
        if (!digits.matches("\\d{12,19}") || !luhn(digits) || date.length != 2 || !date[0].matches("\\d{1,2}")
                || !date[1].matches("\\d{2}") || !code.matches("\\d{3,4}")) {
            return null;
        }
        int month = Integer.parseInt(date[0]);
        if (month < 1 || month > 12) {
            return null;
        }
        return PaymentMethodCreateParams.createCard(digits, month, 2000 + Integer.parseInt(date[1]), code);
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
