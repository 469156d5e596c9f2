/*
 * Maps each runtime capability the JavaScript side can ask about to the Android permissions it
 * needs on the running OS version, to whether it is granted, and to whether asking is still
 * allowed. Each constant carries a label and one or more keys. The first key is what the constant
 * emits to JavaScript and in primitives, and fromKey turns any key back into a constant.
 * Requestability for location, Bluetooth and notifications comes from shared preference flags.
 * Parcelling stores only the ordinal, so the declaration order of the constants is part of the
 * stored form.
 */
package cynelia.com.occasio.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;

import androidx.core.content.ContextCompat;

import cynelia.com.occasio.BaseOccasioApplication;
import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The JavaScript domain model type for runtime permissions.
 */
public enum PermissionType implements Type.Enum<PermissionType> {

  /**
   * The keys background_location and foreground_location both resolve to this constant;
   * background_location comes first, so it is the key emitted.
   */
  LocationPermission("Location", "background_location", "foreground_location") {
    @Override
    public List<String> getPermissions() {
      // Background location joins the request list only on exactly Android 10 (Q); every other
      // version requests coarse and fine location only.
      if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
        return Arrays.asList(
          Manifest.permission.ACCESS_COARSE_LOCATION,
          Manifest.permission.ACCESS_FINE_LOCATION,
          Manifest.permission.ACCESS_BACKGROUND_LOCATION
        );
      } else {
        return Arrays.asList(
          Manifest.permission.ACCESS_COARSE_LOCATION,
          Manifest.permission.ACCESS_FINE_LOCATION
        );
      }
    }

    @Override
    public boolean isRequestable() {
      return canRequestPermission("Location");
    }

    @Override
    public boolean isGranted(Context context) {
      // Granted means coarse location alone; fine and background location are not checked.
      return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
  },

  BluetoothPermission("Bluetooth", "bluetooth") {
    @Override
    public List<String> getPermissions() {
      // Before Android 12 (S) there is nothing to request and isGranted reports true, because the
      // scan and connect runtime permissions exist only from S onward.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
        return Collections.emptyList();
      } else {
        return Arrays.asList(
          Manifest.permission.BLUETOOTH_SCAN,
          Manifest.permission.BLUETOOTH_CONNECT
        );
      }
    }

    @Override
    public boolean isRequestable() {
      return canRequestPermission("Bluetooth");
    }

    @Override
    public boolean isGranted(Context context) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
        return true;
      } else {
        return
          ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
          && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
      }
    }
  },

  CameraPermission("Camera", "camera") {
    @Override
    public List<String> getPermissions() {
      return Collections.singletonList(Manifest.permission.CAMERA);
    }

    @Override
    public boolean isRequestable() {
      // Camera is always requestable and ignores the preference flags.
      return true;
    }

    @Override
    public boolean isGranted(Context context) {
      return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
  },

  NotificationPermission("Notifications", "notifications") {
    @Override
    public List<String> getPermissions() {
      // Notification posting is a runtime permission only from Android 13 (TIRAMISU); below that
      // the list is empty and isGranted reports true.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        return Collections.emptyList();
      } else {
        return Collections.singletonList(Manifest.permission.POST_NOTIFICATIONS);
      }
    }

    @Override
    public boolean isRequestable() {
      return canRequestPermission("Notifications");
    }

    @Override
    public boolean isGranted(Context context) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        return true;
      } else {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
          == PackageManager.PERMISSION_GRANTED;
      }
    }
  },

  /**
   * Fallback for unknown keys: it is never requestable, always granted and has nothing to request,
   * and its only key is the empty string.
   */
  NotApplicable("", "") {
    @Override
    public List<String> getPermissions() {
      return Collections.emptyList();
    }

    @Override
    public boolean isRequestable() {
      return false;
    }

    @Override
    public boolean isGranted(Context context) {
      return true;
    }
  };

  private final String label;
  private final String[] permissions;

  PermissionType(String label, String... permissions) {
    this.label = label;
    this.permissions = permissions;
  }

  /**
   * Returns false only when the Initial flag is true and the Requestable flag is false. For
   * example, Permission_Location_Initial true with Permission_Location_Requestable false gives
   * false. A missing key defaults to Initial false and Requestable true, so a permission never
   * flagged is requestable.
   */
  private static boolean canRequestPermission(String permName) {
    boolean initial = BaseOccasioApplication.getSharedPreferences()
                                            .getBoolean("Permission_" + permName + "_Initial", false);
    boolean requestable = BaseOccasioApplication.getSharedPreferences()
                                                .getBoolean("Permission_" + permName + "_Requestable", true);

    return (!initial) || requestable;
  }

  /**
   * An unrecognised non-null key maps to NotApplicable instead of throwing, so the CREATOR's with
   * and withPrimitive fall back rather than fail on unknown strings.
   */
  public static PermissionType fromKey(String key) {
    switch(key) {
    case "notifications":
      return PermissionType.NotificationPermission;
    case "background_location":
      return PermissionType.LocationPermission;
    case "foreground_location":
      return PermissionType.LocationPermission;
    case "bluetooth":
      return PermissionType.BluetoothPermission;
    case "camera":
      return PermissionType.CameraPermission;
    default:
      return PermissionType.NotApplicable;
    }
  }

  /**
   * Takes names, not keys: only notifications, location and bluetooth are recognised, and anything
   * else, camera included, throws EnumConstantNotPresentException.
   */
  public static PermissionType fromName(String name) {
    switch(name) {
      case "notifications":
        return PermissionType.NotificationPermission;
      case "location":
        return PermissionType.LocationPermission;
      case "bluetooth":
        return PermissionType.BluetoothPermission;
      default:
        throw new EnumConstantNotPresentException(PermissionType.class, name);
    }
  }

  public PrimitiveWrapper.String getPrimitiveWrapper() {
    // Emits the first key; for example, LocationPermission gives background_location, which
    // fromKey maps back to the same constant.
    return new PrimitiveWrapper.String(permissions[0]);
  }

  public abstract boolean isRequestable();

  /**
   * @param context context used to check the permission state.
   */
  public abstract boolean isGranted(Context context);

  public abstract List<String> getPermissions();

  public String getLabel() {
        return label;
    }

  public boolean isEqualTo(PermissionType rhs) {
    return rhs != null && this == rhs;
  }

  @Override
  public boolean isGreaterThan(PermissionType rhs) {
      // Ordering follows declaration order, so LocationPermission ranks below every other constant
      // and NotApplicable ranks above all of them.
      return compareTo(rhs) > 0;
  }

  @Override
  public boolean isGreaterThanOrEqualTo(PermissionType rhs) {
      return compareTo(rhs) >= 0;
  }

  @Override
  public boolean isLessThan(PermissionType rhs) {
      return compareTo(rhs) < 0;
  }

  @Override
  public boolean isLessThanOrEqualTo(PermissionType rhs) {
      return compareTo(rhs) <= 0;
  }

  /**
   * @return a JS value of the type.
   */
  public JavaScriptValue createJavaScriptValue() {
    return JavaScriptValueFactory.create(permissions[0]);
  }

  @Override
  public int describeContents() {
    return TypeCodes.typeCode(this);
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // Only the ordinal is written, and createFromParcel uses it to index values(). Inserting or
    // reordering constants changes what stored parcels decode to.
    out.writeInt(this.ordinal());
  }

  public static cynelia.com.occasio.io.types.Creator.Enum<PermissionType> CREATOR = new cynelia.com.occasio.io.types.Creator.Enum<PermissionType>() {
    public PermissionType createFromParcel(Parcel in) {
      // An ordinal outside 0 to 4 throws ArrayIndexOutOfBoundsException.
      return values()[in.readInt()];
    }

    @Override
    public PermissionType withPrimitive(PrimitiveWrapper primitive) throws IncorrectPrimitiveType {
      // Only string primitives are accepted, and the string is read as a key.
      if(!(primitive instanceof PrimitiveWrapper.String)) {
        throw new IncorrectPrimitiveType();
      }
      return fromKey(((PrimitiveWrapper.String) primitive).getValue());
    }

    @Override
    public PermissionType[] newArray(int size) {
      return new PermissionType[size];
    }

    @Override
    public PermissionType with(JavaScriptValue JSval) {
      return fromKey(JSval.asString());
    }
  };
}
