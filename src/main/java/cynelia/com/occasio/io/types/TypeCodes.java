/*
 * Gives an integer type code for a value, which is zero for every value.
 */
package cynelia.com.occasio.io.types;

import androidx.annotation.Keep;

public final class TypeCodes<T extends Type.Any<T>> {

    @Keep
    public static int typeCode(Type.Any value) {
        return 0;
    }
}
