/*
 * Holds money as a currency code string plus a double amount, and builds or emits it as a parcel,
 * a JavaScript object with currency and amount members, or a "CODE amount" string primitive. The
 * arithmetic methods return new instances that keep this instance's currency. The argument is a
 * plain number, so no currency check takes place. equals, isEqualTo and hashCode agree: the
 * currencies must match (or both be null), and the amounts are compared with ==. The minor-unit
 * helpers look the code up in java.util.Currency, so they need a code that class recognises.
 */
package cynelia.com.occasio.io.types.data.individual;

import android.os.Parcel;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.io.types.exceptions.CorruptPrimitive;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptEnvironment;
import cynelia.com.occasio.javascript.JavaScriptUtils;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;
import cynelia.com.occasio.utils.DimensionUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;
import java.util.HashMap;

public class Money implements Type.Multipliable<Money, PrimitiveWrapper.String> {

    public static cynelia.com.occasio.io.types.Creator.Data<Money> CREATOR = new cynelia.com.occasio.io.types.Creator.Data<Money>() {

        @Override
        public Money[] newArray(int size) {
            return new Money[size];
        }

        @Override
        public Money createFromParcel(final Parcel in) {
            return new Money(
                    in.readString(),
                    in.readDouble()
            );
        }

        @Override
        public Money with(final JavaScriptValue value) throws cynelia.com.occasio.io.types.Creator.InvalidPrimitive {
            try {
                final String currency = JavaScriptUtils.getString(value, "currency");
                final double amount = JavaScriptUtils.getNumber(value, "amount").doubleValue();
                return new Money(currency, amount);
            }
            catch (final ClassCastException | NullPointerException e) {
                throw new cynelia.com.occasio.io.types.Creator.InvalidPrimitive();
            }
        }

        @Override
        public Money withPrimitive(final PrimitiveWrapper primitiveWrapper) {
            try {
                if ( primitiveWrapper instanceof PrimitiveWrapper.String ) {
                    final String value = ( (PrimitiveWrapper.String) primitiveWrapper ).getValue();
                    final String[] splitString = value.split(" ");
                    // Example: "EUR 12.5" gives currency EUR and amount 12.5. The code part must
                    // be exactly three characters. "EUR12.5", "EU 1" and a double space ("EUR
                    // 12.5" splits into three parts) all raise CorruptPrimitive, as does an amount
                    // parseDouble rejects.
                    if ( splitString.length == 2 && splitString[0].length() == 3 ) {
                        final String currency = splitString[0];
                        try {
                            final double amount = Double.parseDouble(splitString[1]);
                            return new Money(currency, amount);
                        }
                        catch (final NumberFormatException e) {
                            throw new CorruptPrimitive();
                        }
                    }
                    throw new CorruptPrimitive();
                }
                throw new IncorrectPrimitiveType();
            }
            catch (final Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows checked exceptions without declaring them
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
            throw (T) thrown;
        }

    };

    private final String currency;

    private final double amount;

    public Money(final String currencyIn, final double amountIn) {

        super();

        currency = currencyIn;
        amount = amountIn;

    }

    @Override
    public Money add(final Number multiplicand) {
        // Addition goes through DimensionUtils.add, and subtract below reuses it with the negated
        // argument.
        final double newAmount = DimensionUtils.add(amount, multiplicand.doubleValue());
        return new Money(currency, newAmount);
    }

    @Override
    public Money subtract(final Number multiplicand) {
        final double newAmount = DimensionUtils.add(amount, -multiplicand.doubleValue());
        return new Money(currency, newAmount);
    }

    @Override
    public Money modulo(final Number divisor) {
        // Java's % on doubles keeps the sign of the dividend, e.g. -7 % 3 gives -1. A zero divisor
        // yields NaN instead of throwing.
        return new Money(currency, amount % divisor.doubleValue());
    }

    @Override
    public Money multiply(final Number multiplicand) {
        // The product is not rounded, so the amount can carry fractions of a minor unit until
        // formatAmount or getMinorUnits is applied.
        final double newAmount = amount * multiplicand.doubleValue();
        return new Money(currency, newAmount);
    }

    public double getAmount() {

        return amount;

    }

    @Override
    public JavaScriptValue createJavaScriptValue() {
        final HashMap<String, JavaScriptValue> values = new HashMap<>();
        values.put("currency", JavaScriptValueFactory.create(currency));
        values.put("amount", JavaScriptValueFactory.create(amount));
        return JavaScriptEnvironment.getInstance().createValue("Money", values);
    }

    @Override
    public int describeContents() {

        return TypeCodes.typeCode(this);

    }

    public String formatAmount() {
        // new BigDecimal(double) takes the exact binary value before HALF_EVEN rounding. For
        // example, 2.675 is stored slightly below that value and formats as "2.67". The scale is
        // always 2, whatever the currency's fraction digits.
        return new BigDecimal(amount).setScale(2, RoundingMode.HALF_EVEN).toString();
    }

    @Override
    public boolean equals(final Object that) {

        return ( that instanceof Money ) && isEqualTo( (Money) that );

    }

    @Override
    public int hashCode() {

        // 0.0 and -0.0 compare equal in isEqualTo, so both hash alike.
        final long bits = Double.doubleToLongBits( amount == 0.0 ? 0.0 : amount );
        final int currencyHash = currency == null ? 0 : currency.hashCode();
        return 31 * currencyHash + (int) ( bits ^ ( bits >>> 32 ) );

    }

    public String getCurrency() {

        return currency;

    }

    public double getMinorUnitFactor() {
        // Currency.getInstance rejects codes it does not know. The factor is 10 raised to the
        // fraction digits: 1 for JPY (0 digits) and 100 for USD (2 digits). For a pseudo-currency
        // that reports -1 digits, the factor is 0.1.
        final Currency moneyCurrency = Currency.getInstance(currency);
        return Math.pow(10, moneyCurrency.getDefaultFractionDigits());
    }

    public long getMinorUnits() {
        final Currency moneyCurrency = Currency.getInstance(currency);
        // Math.round absorbs binary error. For example, 19.99 USD times 100 evaluates slightly
        // under 1999 and still rounds to 1999 minor units.
        return Math.round(amount * Math.pow(10, moneyCurrency.getDefaultFractionDigits()));
    }

    @Override
    public PrimitiveWrapper.String getPrimitiveWrapper() {
        // The amount uses Double.toString, e.g. "USD 12.5", or exponent form such as "USD 1.0E7".
        // withPrimitive parses either form back.
        return new PrimitiveWrapper.String(currency + " " + amount);
    }

    @Override
    public boolean isEqualTo(final Money that) {

        if ( that != null ) {
            // Two null currencies count as equal, and a null currency never equals a non-null one.
            // The amounts use ==, so 0.0 equals -0.0 and NaN never equals anything.
            if ( that.currency == null && currency == null ||
                    currency != null && currency.equals( that.currency ) ) {
                if ( that.amount == amount ) {
                    return true;
                }
            }
        }

        return false;

    }

    @Override
    public String toString() {

        return "Money:{ Currency: " + currency + " Amount: " + amount + "}";

    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {

        // The currency is written before the amount, the order createFromParcel reads them in.
        dest.writeString(currency);
        dest.writeDouble(amount);

    }

}
