/*
 * Wraps a boolean as a comparable interpreter value. It can be built from a JavaScript boolean, a
 * Boolean primitive wrapper or a Parcel byte. It orders false below true using Boolean.compare,
 * and the two less-than checks are negations of the greater-than ones.
 */
package cynelia.com.occasio.io.types.data.individual;

import android.os.Parcel;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;

import lombok.SneakyThrows;

public class Bool implements Type.Comparable<Bool, PrimitiveWrapper.Boolean> {

	public static cynelia.com.occasio.io.types.Creator.Data<Bool> CREATOR = new cynelia.com.occasio.io.types.Creator.Data<Bool>() {
		@Override
		public Bool createFromParcel(Parcel in) {
			// Any non-zero byte reads as true; writeToParcel writes only 1 or 0.
			return new Bool(in.readByte() != 0);
		}

		@Override
		public Bool[] newArray(int size) {
			return new Bool[size];
		}

		@Override
		public Bool with(JavaScriptValue value) throws cynelia.com.occasio.io.types.Creator.InvalidPrimitive {
			// Only a JavaScript boolean is accepted; numbers or strings are not coerced and give
			// InvalidPrimitive.
			if (value.isBoolean()) {
				return new Bool(value.asBoolean());
			}
			throw new cynelia.com.occasio.io.types.Creator.InvalidPrimitive();
		}

		@Override
		@SneakyThrows
		public Bool withPrimitive(PrimitiveWrapper primitive) {
			// Any other wrapper kind raises IncorrectPrimitiveType, thrown unchecked through
			// @SneakyThrows.
			if (primitive instanceof PrimitiveWrapper.Boolean) {
				return new Bool(((PrimitiveWrapper.Boolean) primitive).getValue());
			}
			throw new IncorrectPrimitiveType();
		}
	};

	private final boolean value;

	public Bool(boolean value) {
		this.value = value;
	}

	public boolean getValue() {
		return value;
	}

	public final PrimitiveWrapper.Boolean getPrimitiveWrapper() {
		return new PrimitiveWrapper.Boolean(value);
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
	public boolean isEqualTo(Bool other) {
		return other != null && value == other.value;
	}

	@Override
	public boolean equals(Object other) {
		//noinspection unchecked
		return other instanceof Bool && isEqualTo((Bool) other);
	}

	@Override
	public int hashCode() {
		// Uses Boolean's own hash, so equal Bools hash alike.
		return java.lang.Boolean.valueOf(value).hashCode();
	}

	@Override
	public boolean isGreaterThan(Bool other) {
		// Boolean.compare gives 1 only for true against false, so this is true in just that case.
		return java.lang.Boolean.compare(value, other.value) == 1;
	}

	@Override
	public boolean isGreaterThanOrEqualTo(Bool other) {
		// Anything but -1 counts, so only false against true fails.
		return java.lang.Boolean.compare(value, other.value) != -1;
	}

	@Override
	public final boolean isLessThan(Bool other) {
		// Negating isGreaterThanOrEqualTo leaves false against true as the only less-than case.
		return !isGreaterThanOrEqualTo(other);
	}

	@Override
	public final boolean isLessThanOrEqualTo(Bool other) {
		return !isGreaterThan(other);
	}

	@Override
	public String toString() {
		return java.lang.Boolean.toString(value);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeByte((byte) (getValue() ? 1 : 0));
	}

}
