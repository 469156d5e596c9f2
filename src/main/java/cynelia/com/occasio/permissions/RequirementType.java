/*
 * Two fulfilment modes exchanged with JavaScript as the strings immediately and manually, with
 * ordering, JavaScript, primitive and Parcel conversions that mirror PermissionType. Parsing is
 * strict: unlike PermissionType, an unknown value throws instead of falling back to a default.
 */
package cynelia.com.occasio.permissions;

import android.os.Parcel;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;

/**
 * The JavaScript domain model type for modes for requirement fulfillment (ie, should
 * we request permissions immediately, or whether it's the user's responsibility).
 */
public enum RequirementType implements Type.Enum<RequirementType> {
  IMMEDIATELY("immediately"),
  MANUALLY("manually");

  /**
   * This string is what goes to JavaScript and into primitives, so fromValue must recognise every
   * value used here.
   */
  private final String value;

  RequirementType(String value) {
      this.value = value;
  }

  /**
   * Matching is exact and case-sensitive, so "Immediately" throws EnumConstantNotPresentException,
   * and a null argument throws NullPointerException from the string switch.
   */
  public static RequirementType fromValue(String JSvalue) {
    switch(JSvalue) {
      case "immediately":
        return RequirementType.IMMEDIATELY;
      case "manually":
        return RequirementType.MANUALLY;
      default:
        throw new EnumConstantNotPresentException(RequirementType.class, JSvalue);
    }
  }

  public boolean isEqualTo(RequirementType rhs) {
    return rhs != null && this == rhs;
  }

  @Override
  public boolean isGreaterThan(RequirementType rhs) {
    // Declaration order ranks IMMEDIATELY below MANUALLY.
    return compareTo(rhs) > 0;
  }

  @Override
  public boolean isGreaterThanOrEqualTo(RequirementType rhs) {
    return compareTo(rhs) >= 0;
  }

  public boolean isLessThan(RequirementType rhs) {
      return compareTo(rhs) < 0;
  }

  @Override
  public boolean isLessThanOrEqualTo(RequirementType rhs) {
    return compareTo(rhs) <= 0;
  }

  /**
   * @return a JavaScript value version of the requirement type.
   */
  public JavaScriptValue createJavaScriptValue() {
    return JavaScriptValueFactory.create(value);
  }

  @Override
  public int describeContents() {
    return TypeCodes.typeCode(this);
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // Stores only the ordinal, which createFromParcel reads back as an index into values(), so the
    // order of the constants must stay fixed.
    out.writeInt(this.ordinal());
  }

  @Override
  public PrimitiveWrapper.String getPrimitiveWrapper() {
    return new PrimitiveWrapper.String(value);
  }

  public static cynelia.com.occasio.io.types.Creator.Enum<RequirementType> CREATOR = new cynelia.com.occasio.io.types.Creator.Enum<RequirementType>() {
    public RequirementType createFromParcel(Parcel in) {
      return values()[in.readInt()];
    }

    @Override
    public RequirementType withPrimitive(PrimitiveWrapper in) throws IncorrectPrimitiveType {
      // A non-string primitive is rejected with IncorrectPrimitiveType before any parsing.
      if(!(in instanceof PrimitiveWrapper.String)) {
        throw new IncorrectPrimitiveType();
      }
      return fromValue(((PrimitiveWrapper.String) in).getValue());
    }

    @Override
    public RequirementType[] newArray(int size) {
      return new RequirementType[size];
    }

    @Override
    public RequirementType with(JavaScriptValue in) {
      // The JavaScript value is read with asString and then parsed strictly by fromValue.
      return fromValue(in.asString());
    }
  };
}
