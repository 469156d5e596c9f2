package cynelia.com.occasio.io.types;

import android.os.Parcelable;

import androidx.annotation.Keep;

import cynelia.com.occasio.javascript.JavaScriptValue;

/**
 * The recursive bound lets isEqualTo take the implementing type itself instead of any Type$Any.
 */
public interface Type$Any<T extends Type$Any<T>> extends Parcelable {

    /**
     * Determines whether or not two values of this type are equal.
     *
     * @param data The other value to compare with
     * @return Whether or not the two values are equal
     */
    boolean isEqualTo(T data);

    @Keep
    @Override
    public int describeContents();

    /**
     * Creates a {@link JavaScriptValue} representation of the value, for use within the
     * JavaScript engine
     *
     * @return The {@link JavaScriptValue} representation of the value
     */
    public JavaScriptValue createJavaScriptValue();
}
