/*
 * Extends BaseText with an optional DecimalProperties that is set only through the two-argument
 * constructor or read from a parcel. The creator builds text from a JavaScript string or from a
 * string or number primitive, with no decimal properties. The value and the properties travel
 * through the parcel in a fixed order.
 */
package cynelia.com.occasio.io.types.data.individual;

import android.os.Parcel;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.scream.localization.DecimalProperties;

import parcels.ParcelHelper;

/**
 *  Generic text type.
 */
public class Text extends BaseText<Text> {
  public static cynelia.com.occasio.io.types.Creator.Data<Text> CREATOR = new cynelia.com.occasio.io.types.Creator.Data<Text>() {
    @Override
    public Text createFromParcel(Parcel parcel) {
      // Reads the string and then the DecimalProperties, in the same order that writeToParcel
      // writes them.
      return new Text(parcel.readString(), ParcelHelper.readParcelable(parcel, DecimalProperties.class));
    }

    @Override
    public Text[] newArray(int size) {
      return new Text[size];
    }

    @Override
    public Text with(JavaScriptValue javaScriptValue) throws cynelia.com.occasio.io.types.Creator.InvalidPrimitive {
      try {
        // A ClassCastException from asString for a non-string value becomes InvalidPrimitive.
        String value = javaScriptValue.asString();
        return new Text(value);
      } catch (ClassCastException exception) {
        throw new cynelia.com.occasio.io.types.Creator.InvalidPrimitive();
      }
    }

    @Override
    public Text withPrimitive(PrimitiveWrapper primitiveWrapper) throws IncorrectPrimitiveType {
      if (primitiveWrapper instanceof PrimitiveWrapper.String) {
        return new Text((String) primitiveWrapper.getValue());
      }
      else if (primitiveWrapper instanceof PrimitiveWrapper.Number) {
        // A number primitive is stored as its value's toString form, with no DecimalProperties
        // attached.
        return new Text(primitiveWrapper.getValue().toString());
      }
      else {
        throw new IncorrectPrimitiveType();
      }
    }
  };

  //region instance members
  private final DecimalProperties decimalProperties;
  //endregion

  //region creation
  public Text(String value) {
    super(value);
    decimalProperties = null;
  }

  public Text(String value, DecimalProperties decimalProperties) {
    super(value);
    this.decimalProperties = decimalProperties;
  }
  //endregion

  //region getters
  public DecimalProperties getDecimalProperties() {
    return decimalProperties;
  }
  //endregion

  //region parceling
  @Override
  public void writeToParcel(Parcel parcel, int i) {
    // The order must match createFromParcel: the value first, then the DecimalProperties.
    parcel.writeString(getValue());
    ParcelHelper.writeParcelable(parcel, i, decimalProperties);
  }
  //endregion
}
