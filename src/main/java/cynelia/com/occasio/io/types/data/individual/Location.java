/*
 * Represents a latitude and longitude pair on top of Coordinates and converts it between three
 * forms. The forms are a parcel of two doubles with latitude first, a JavaScript object with
 * numeric latitude and longitude members, and a comma-separated string primitive. The CREATOR
 * turns each form into an instance, and the instance methods produce the matching outgoing form.
 * Each reader mirrors its writer: the same member names, the same parcel order, and a comma that
 * getPrimitiveWrapper inserts and withPrimitive splits on.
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

import geo.Coordinates;

import java.util.HashMap;

public class Location extends Coordinates implements Type.Data<Location, PrimitiveWrapper.String> {

    public static cynelia.com.occasio.io.types.Creator.Data<Location> CREATOR = new cynelia.com.occasio.io.types.Creator.Data<Location>() {

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }

        @Override
        public Location createFromParcel(final Parcel in) {
            return new Location(
                    in.readDouble(),
                    in.readDouble()
            );
        }

        @Override
        public Location with(final JavaScriptValue value) throws cynelia.com.occasio.io.types.Creator.InvalidPrimitive {
            try {
                // If either lookup or doubleValue fails with ClassCastException or
                // NullPointerException, the catch below maps it to InvalidPrimitive. Other
                // exceptions propagate.
                return new Location(
                        JavaScriptUtils.getNumber(value, "latitude").doubleValue(),
                        JavaScriptUtils.getNumber(value, "longitude").doubleValue()
                );
            }
            catch (final ClassCastException | NullPointerException e) {
                throw new cynelia.com.occasio.io.types.Creator.InvalidPrimitive();
            }
        }

        @Override
        public Location withPrimitive(final PrimitiveWrapper primitiveWrapper) {
            try {
                if ( primitiveWrapper instanceof PrimitiveWrapper.String ) {
                    final String value = ( (PrimitiveWrapper.String) primitiveWrapper ).getValue();
                    // Example: "51.5,-0.12" splits into two parts and yields latitude 51.5 and
                    // longitude -0.12. "51.5", "1,2,3" and "1," (split drops the trailing empty
                    // part) have the wrong count and raise CorruptPrimitive. A non-numeric part
                    // makes parseDouble throw NumberFormatException, which is rethrown as is.
                    final String[] stringCoordinates = value.split(",");
                    if ( stringCoordinates.length == 2 ) {
                        return new Location(Double.parseDouble(stringCoordinates[0]), Double.parseDouble(stringCoordinates[1]));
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

    public Location(final double latitudeIn, final double longitudeIn) {

        super(latitudeIn, longitudeIn);

    }

    @Override
    public JavaScriptValue createJavaScriptValue() {
        final HashMap<String, JavaScriptValue> values = new HashMap<>();
        values.put("latitude", JavaScriptValueFactory.create(getLatitude()));
        values.put("longitude", JavaScriptValueFactory.create(getLongitude()));
        // The member names must match the keys with() reads, so a value produced here can be read
        // back through the CREATOR.
        return JavaScriptEnvironment.getInstance().createValue("Location", values);
    }

    @Override
    public int describeContents() {

        return TypeCodes.typeCode(this);

    }

    @Override
    public PrimitiveWrapper.String getPrimitiveWrapper() {
        // Double string concatenation, e.g. 51.5 and -0.12 give "51.5,-0.12". A double's string
        // form never contains a comma, so withPrimitive always splits this back into exactly two
        // parts.
        return new PrimitiveWrapper.String(getLatitude() + "," + getLongitude());
    }

    @Override
    public boolean isEqualTo(final Location that) {

        return super.hasSameCoordinates(that);

    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {

        // Latitude is written before longitude, the same order in which createFromParcel reads its
        // two doubles.
        dest.writeDouble(getLatitude());
        dest.writeDouble(getLongitude());

    }

}
