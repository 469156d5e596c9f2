/*
 * Wraps a boxed Java number as an interpreter value that is also a java.lang.Number, with every
 * conversion delegated to the wrapped value. All comparisons go through doubleValue. isGreaterThan
 * and isGreaterThanOrEqualTo use Double.compare, and isLessThan and isLessThanOrEqualTo are their
 * negations, so the four checks always agree with one another.
 */
package cynelia.com.occasio.io.types.data.individual;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;

/**
 * Numeric value wrapper. Equality and ordering compare as double.
 */
public abstract class BaseNumber<T extends BaseNumber<T, Number>, Number extends java.lang.Number> extends java.lang.Number implements Type.Comparable<T, PrimitiveWrapper.Number>, Type.Multipliable<T, PrimitiveWrapper.Number> {

	/**
	 * The boxed number; its runtime class decides what createJavaScriptValue returns.
	 */
	protected final Number value;

	protected BaseNumber(Number value) {
		this.value = value;
	}

	public final PrimitiveWrapper.Number getPrimitiveWrapper() {
		return new PrimitiveWrapper.Number(value);
	}

	@Override
	public JavaScriptValue createJavaScriptValue() {
		// Only Integer, Double, Float and Long get a JavaScript value; any other Number subclass,
		// such as Short or BigDecimal, yields null.
		if (value instanceof Integer) {
			return JavaScriptValueFactory.create(value);
		} else if (value instanceof Double) {
			return JavaScriptValueFactory.create(value);
		} else if (value instanceof Float) {
			return JavaScriptValueFactory.create(value);
		} else if (value instanceof Long) {
			return JavaScriptValueFactory.create(value);
		} else {
			return null;
		}

	}

	@Override
	public int describeContents() {
		return TypeCodes.typeCode(this);
	}

	@Override
	public final double doubleValue() {
		return value.doubleValue();
	}

	@Override
	public final boolean isEqualTo(T other) {
		// Compared as double, so ints 16777216 and 16777217 are distinct here, as in the ordering
		// checks.
		return other != null && doubleValue() == other.doubleValue();
	}

	@Override
	public int hashCode() {
		// 0.0 and -0.0 are equal in isEqualTo, so both hash alike.
		return Double.valueOf(doubleValue() == 0.0 ? 0.0 : doubleValue()).hashCode();
	}

	@Override
	public final boolean isGreaterThan(T other) {
		return compareValueTo(other) == 1;
	}

	@Override
	public final float floatValue() {
		return value.floatValue();
	}

	@Override
	public final boolean isGreaterThanOrEqualTo(T other) {
		// In double precision 16777217 is greater than 16777216, and isEqualTo reports them
		// unequal.
		return compareValueTo(other) != -1;
	}

	@Override
	public final int intValue() {
		return value.intValue();
	}

	@Override
	public final boolean isLessThan(T other) {
		// Defined as the negation of isGreaterThanOrEqualTo, e.g. 2 against 3 compares to -1, so
		// isGreaterThanOrEqualTo is false and this returns true.
		return !isGreaterThanOrEqualTo(other);
	}

	@Override
	public final long longValue() {
		return value.longValue();
	}

	@Override
	public final boolean isLessThanOrEqualTo(T other) {
		return !isGreaterThan(other);
	}

	/**
	 * Requires a non-null other; a null argument throws NullPointerException from
	 * other.doubleValue().
	 */
	private int compareValueTo(T other) {
		return Double.compare(value.doubleValue(), other.doubleValue());
	}

	@Override
	public String toString() {
		// String.valueOf keeps the wrapped type's own format, so an Integer 5 prints as 5 and a
		// Double 5.0 as 5.0.
		return String.valueOf(value);
	}

}
