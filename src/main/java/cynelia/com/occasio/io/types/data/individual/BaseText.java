/*
 * Wraps a string as a comparable interpreter value for the text subclasses to share. Equality and
 * hashing treat two null strings as equal. The ordering checks use String.compareTo, which
 * compares by UTF-16 code unit.
 */
package cynelia.com.occasio.io.types.data.individual;

import android.text.TextUtils;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;

public abstract class BaseText<T extends BaseText<T>> implements Type.Comparable<T, PrimitiveWrapper.String> {

	protected final String value;

	public BaseText(String value) {
		this.value = value;
	}

	public final String getValue() {
		return value;
	}

	public final PrimitiveWrapper.String getPrimitiveWrapper() {
		return new PrimitiveWrapper.String(value);
	}

	@Override
	public JavaScriptValue createJavaScriptValue() {
		return JavaScriptValueFactory.create(value);
	}

	@Override
	public int describeContents() {
		return TypeCodes.typeCode(this);
	}

	@Override
	public boolean isEqualTo(T other) {
		return other != null && TextUtils.equals(value, other.value);
	}

	/**
	 * Accepts any BaseText, so two different subclasses holding the same string are equal.
	 */
	@Override
	public boolean equals(Object other) {
		//noinspection unchecked
		return other instanceof BaseText && isEqualTo((T) other);
	}

	@Override
	public int hashCode() {
		// Null hashes to 0, so equal values, two nulls included, share a hash.
		return value == null ? 0 : value.hashCode();
	}

	@Override
	public boolean isGreaterThan(T other) {
		// Lexicographic by code unit, so "B" is less than "a" (66 against 97); a null value on
		// either side throws NullPointerException.
		return value.compareTo(other.value) > 0;
	}

	@Override
	public boolean isGreaterThanOrEqualTo(T other) {
		return value.compareTo(other.value) >= 0;
	}

	@Override
	public boolean isLessThan(T other) {
		return value.compareTo(other.value) < 0;
	}

	@Override
	public boolean isLessThanOrEqualTo(T other) {
		return value.compareTo(other.value) <= 0;
	}

	@Override
	public String toString() {
		return value;
	}

}
