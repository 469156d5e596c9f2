/*
 * Holds a colour as one packed ARGB int, the layout android.graphics.Color uses. It can be built
 * from a JavaScript object with alpha, red, green and blue numbers, from an eight-digit hex string
 * primitive or from a Parcel int. It converts back to both forms: getPrimitiveWrapper gives the
 * hex layout that withPrimitive accepts, and createJavaScriptValue gives a "Color" value with the
 * four channels.
 */
package cynelia.com.occasio.io.types.data.individual;

import android.graphics.Color;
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

import java.util.HashMap;

import lombok.SneakyThrows;

public class Colour implements Type.Data<Colour, PrimitiveWrapper.String> {

	public static cynelia.com.occasio.io.types.Creator.Data<Colour> CREATOR = new cynelia.com.occasio.io.types.Creator.Data<Colour>() {
		@Override
		public Colour createFromParcel(Parcel in) {
			return new Colour(in.readInt());
		}

		@Override
		public Colour[] newArray(int size) {
			return new Colour[size];
		}

		// Keeps a channel in 0..255 before packing, so 300 becomes 255 and -5 becomes 0; without
		// it Color.argb would let bits spill into neighbouring channels.
		public int clampChannel(int value) {
			return Math.min(Math.max(value, 0), 255);
		}

		@Override
		public Colour with(JavaScriptValue value) throws cynelia.com.occasio.io.types.Creator.InvalidPrimitive {
			try {
				// intValue truncates, so 12.9 gives 12. A ClassCastException or
				// NullPointerException while reading any channel becomes InvalidPrimitive.
				int alpha = clampChannel(JavaScriptUtils.getNumber(value, "alpha").intValue());
				int red = clampChannel(JavaScriptUtils.getNumber(value, "red").intValue());
				int green = clampChannel(JavaScriptUtils.getNumber(value, "green").intValue());
				int blue = clampChannel(JavaScriptUtils.getNumber(value, "blue").intValue());
				return new Colour(Color.argb(alpha, red, green, blue));
			} catch (ClassCastException | NullPointerException exception) {
				throw new cynelia.com.occasio.io.types.Creator.InvalidPrimitive();
			}
		}

		@Override
		@SneakyThrows
		public Colour withPrimitive(PrimitiveWrapper primitive) {
			if (primitive instanceof PrimitiveWrapper.String) {
				String hex = ((PrimitiveWrapper.String) primitive).getValue();
				final int expectedHexLength = 8;
				// Exactly eight hex digits in AARRGGBB order are needed, so a six-digit RRGGBB
				// string is rejected here even though Color.parseColor would take it.
				if (hex.length() == expectedHexLength) {
					int color;
					try {
						// Color.parseColor expects the '#' prefix; if the digits are not valid hex
						// it throws, and that is reported as CorruptPrimitive.
						color = Color.parseColor("#" + hex);
					} catch (Exception e) {
						throw new CorruptPrimitive();
					}
					return new Colour(color);
				} else {
					throw new CorruptPrimitive();
				}
			}
			throw new IncorrectPrimitiveType();
		}

	};

	/**
	 * Alpha sits in the top byte, then red, green and blue; the no-argument constructor leaves it
	 * 0, which is fully transparent black.
	 */
	private int color;

	public Colour() {
	}

	public Colour(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public PrimitiveWrapper.String getPrimitiveWrapper() {
		// The AARRGGBB form that withPrimitive reads, e.g. 0xFF336699 gives "ff336699".
		return new PrimitiveWrapper.String(String.format("%08X", color).toLowerCase());
	}

	@Override
	public JavaScriptValue createJavaScriptValue() {
		HashMap<String, JavaScriptValue> properties = new HashMap<>();
		// Each channel is unpacked from the int, e.g. 0xFF336699 gives alpha 255, red 51, green
		// 102, blue 153.
		properties.put("alpha", JavaScriptValueFactory.create(Color.alpha(color)));
		properties.put("red", JavaScriptValueFactory.create(Color.red(color)));
		properties.put("green", JavaScriptValueFactory.create(Color.green(color)));
		properties.put("blue", JavaScriptValueFactory.create(Color.blue(color)));
		return JavaScriptEnvironment.getInstance().createValue("Color", properties);
	}

	@Override
	public int describeContents() {
		return TypeCodes.typeCode(this);
	}

	public boolean isEqualTo(Colour other) {
		return other != null && color == other.color;
	}

	@Override
	public boolean equals(Object other) {
		//noinspection unchecked
		return other instanceof Colour && isEqualTo((Colour) other);
	}

	@Override
	public int hashCode() {
		// The packed int itself is the hash, matching isEqualTo's comparison of that int.
		return color;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(getColor());
	}
}
