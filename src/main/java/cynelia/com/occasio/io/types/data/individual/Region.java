/*
 * Models an area as a list of circular sub-regions, each a centre point plus a radius, and answers
 * whether a point falls inside any of them. Instances come from a parcel as a typed list, or from
 * a string primitive holding JSON with a "regions" array of objects that have type, radius,
 * latitude and longitude. getPrimitiveWrapper returns a Void wrapper, so the JSON form is read but
 * not written back. Equality and hashing go through the list, and hence through SubRegion's
 * field-by-field equals and hashCode, so element order matters.
 */
package cynelia.com.occasio.io.types.data.individual;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.io.types.exceptions.CorruptPrimitive;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;

import com.pelvirel.maplayr.model.coordinate.GeographicCoordinate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Region implements Type.Data<Region, PrimitiveWrapper.Void> {

    public static cynelia.com.occasio.io.types.Creator.Data<Region> CREATOR = new cynelia.com.occasio.io.types.Creator.Data<Region>() {

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }

        @Override
        public Region createFromParcel(final Parcel in) {
            // createTypedArrayList reads back what writeTypedList writes in writeToParcel, using
            // SubRegion.CREATOR for each element.
            return new Region(in.createTypedArrayList(SubRegion.CREATOR));
        }

        @Override
        public Region with(final JavaScriptValue value) {
            Log.e("Region", "Not yet implemented");
            return null;
        }

        @Override
        public Region withPrimitive(final PrimitiveWrapper primitiveWrapper) {
            try {
                if ( primitiveWrapper instanceof PrimitiveWrapper.String ) {
                    final String json = ( (PrimitiveWrapper.String) primitiveWrapper ).getValue();
                    // Example:
                    // {"regions":[{"type":"a","radius":150.5,"latitude":48.85,"longitude":2.35}]}
                    // yields one SubRegion with radius 150.5f. Malformed text, a missing key, or a
                    // value that cannot be read as the requested type raises JSONException. That
                    // becomes CorruptPrimitive, and any partly filled list is dropped. An empty
                    // array gives a Region that contains no point.
                    final List<SubRegion> subRegions = new ArrayList<>();
                    try {
                        final JSONObject jsonObject = new JSONObject(json);
                        final JSONArray jsonRegions = jsonObject.getJSONArray("regions");
                        for ( int i=0; i<jsonRegions.length(); i++ ) {
                            final JSONObject jsonRegion = jsonRegions.getJSONObject(i);
                            final String type = jsonRegion.getString("type");
                            // The radius keeps any fractional part and is stored as a float.
                            final float radius = (float) jsonRegion.getDouble("radius");
                            final double latitude = jsonRegion.getDouble("latitude");
                            final double longitude = jsonRegion.getDouble("longitude");
                            subRegions.add(new SubRegion(type, radius, latitude, longitude));
                        }
                    }
                    catch (final JSONException e) {
                        throw new CorruptPrimitive();
                    }
                    return new Region(subRegions);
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

    /**
     * The list is stored as passed in, with no copy. Containment, equality, hashing and parcelling
     * all read it directly.
     */
    public final List<SubRegion> subRegions;

    public Region(final List<SubRegion> subRegionsIn) {

        subRegions = subRegionsIn;

    }

    public boolean containsLocation(final Location location) {

        // Both location variants reduce to containsCoordinates on their latitude and longitude
        // getters.
        return containsCoordinates(location.getLatitude(), location.getLongitude());

    }

    public boolean containsUtilLocation(final cynelia.com.occasio.utils.Location location) {

        return containsCoordinates(location.getLatitude(), location.getLongitude());

    }

    @Override
    public boolean isEqualTo(final Region that) {

        // List.equals compares elements pairwise in order, so the same sub-regions in a different
        // order are not equal.
        return that != null && subRegions.equals(that.subRegions);

    }

    @Override
    public JavaScriptValue createJavaScriptValue() {
        Log.e("Region", "Not yet implemented");
        return null;
    }

    @Override
    public int describeContents() {

        return TypeCodes.typeCode(this);

    }

    public boolean containsCoordinates(final Double latitude,
                                       final Double longitude) {

        // A null coordinate counts as outside. Otherwise the first sub-region whose circle holds
        // the point ends the loop, and an empty list contains nothing.
        if ( latitude != null && longitude != null ) {
            for ( final SubRegion subRegion : subRegions ) {
                if ( subRegion.containsCoordinates(latitude, longitude) ) {
                    return true;
                }
            }
        }

        return false;

    }

    @Override
    public boolean equals(final Object that) {

        return that instanceof Region && isEqualTo( (Region) that );

    }

    @Override
    public int hashCode() {

        return subRegions.hashCode();

    }

    @Override
    public final PrimitiveWrapper.Void getPrimitiveWrapper() {
        return new PrimitiveWrapper.Void();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeTypedList(subRegions);
    }

    /**
     * One circle: a centre and a radius compared against GeographicCoordinate.distanceTo. type is
     * carried through parsing, equality, hashing and parcelling, but the containment test does not
     * read it.
     */
    public static class SubRegion implements Parcelable {

        public final String type;

        public final float radius;

        public final double latitude;

        public final double longitude;

        /**
         * The constructor is private, so only the JSON parser in Region's CREATOR and
         * SubRegion.CREATOR create instances.
         */
        private SubRegion(final String typeIn,
                          final float radiusIn,
                          final double latitudeIn,
                          final double longitudeIn) {

            type = typeIn;
            radius = radiusIn;
            latitude = latitudeIn;
            longitude = longitudeIn;

        }

        // True when the point lies within the radius around this sub-region's centre
        public boolean containsCoordinates(final Double latitude,
                                           final Double longitude) {

            // Region.containsCoordinates checks both arguments for null before calling this
            // method.
            final GeographicCoordinate location = new GeographicCoordinate(latitude, longitude);
            final GeographicCoordinate regionCenter = new GeographicCoordinate(this.latitude, this.longitude);
            // The test uses <=, so a point exactly at the radius counts as inside.
            return location.distanceTo(regionCenter) <= radius;

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public boolean equals(final Object o) {
            if ( !(o instanceof SubRegion) ) {
                return false;
            }
            final SubRegion that = (SubRegion) o;
            // Float.compare and Double.compare treat NaN as equal to NaN and 0.0 as different from
            // -0.0. This matches the bit-based hashCode below, so equal objects hash alike.
            return (type == null ? that.type == null : type.equals(that.type))
                    && Float.compare(radius, that.radius) == 0
                    && Double.compare(latitude, that.latitude) == 0
                    && Double.compare(longitude, that.longitude) == 0;
        }

        @Override
        public int hashCode() {
            int result = type == null ? 0 : type.hashCode();
            result = 31 * result + Float.floatToIntBits(radius);
            final long lat = Double.doubleToLongBits(latitude);
            result = 31 * result + (int) (lat ^ (lat >>> 32));
            final long lon = Double.doubleToLongBits(longitude);
            result = 31 * result + (int) (lon ^ (lon >>> 32));
            return result;
        }

        @Override
        public void writeToParcel(final Parcel parcel, final int i) {
            // The fields are written as string, float, double, double, the order CREATOR reads
            // them back in.
            parcel.writeString(type);
            parcel.writeFloat(radius);
            parcel.writeDouble(latitude);
            parcel.writeDouble(longitude);
        }

        public static final Parcelable.Creator<SubRegion> CREATOR = new Parcelable.Creator<SubRegion>() {

            @Override
            public SubRegion createFromParcel(final Parcel parcel) {
                return new SubRegion(
                        parcel.readString(),
                        parcel.readFloat(),
                        parcel.readDouble(),
                        parcel.readDouble()
                );
            }

            @Override
            public SubRegion[] newArray(final int size) {
                return new SubRegion[size];
            }

        };

    }

}
