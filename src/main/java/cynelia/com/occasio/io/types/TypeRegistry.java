package cynelia.com.occasio.io.types;

import cynelia.com.occasio.io.types.data.individual.BeaconSet;
import cynelia.com.occasio.io.types.data.individual.Bool;
import cynelia.com.occasio.io.types.data.individual.Colour;
import cynelia.com.occasio.io.types.data.individual.DateTimeType;
import cynelia.com.occasio.io.types.data.individual.DateType;
import cynelia.com.occasio.io.types.data.individual.Distance;
import cynelia.com.occasio.io.types.data.individual.Enumeration;
import cynelia.com.occasio.io.types.data.individual.Location;
import cynelia.com.occasio.io.types.data.individual.Money;
import cynelia.com.occasio.io.types.data.individual.Region;
import cynelia.com.occasio.io.types.data.individual.ScheduleType;
import cynelia.com.occasio.io.types.data.individual.TStamp;
import cynelia.com.occasio.io.types.data.individual.TZone;
import cynelia.com.occasio.io.types.data.individual.Text;
import cynelia.com.occasio.io.types.data.individual.Time;
import cynelia.com.occasio.io.types.data.individual.TimeInterval;
import cynelia.com.occasio.io.types.data.individual.Url;
import cynelia.com.occasio.io.types.data.individual.Website;
import cynelia.com.occasio.io.types.data.individual.font.Font;
import cynelia.com.occasio.io.types.data.individual.image.ImageDataType;
import cynelia.com.occasio.io.types.data.individual.map.MapType;
import cynelia.com.occasio.io.types.data.individual.map.PathNetwork;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.scream.schema.Record;
import cynelia.com.occasio.ui.presentation.ObjectReference;

/**
 * A static class that maps type names to the {@link Creator Creators} of the registered types.
 */
public final class TypeRegistry<T> {
    /**
     * Returns the {@link Creator} for the given {@link String name}.
     *
     * @param name The string name of the {@link Creator} to find
     * @return The {@link Creator} matching the string name, or null if there is none
     */
    public static Creator.Any forTypeName(String name) {
        // A null name throws NullPointerException from the switch. Only "Object" is handled here.
        // Every other name goes to the data creators.
        switch (name) {
            case "Object":
                return ObjectReference.CREATOR;
            default:
                return dataFor(name);
        }
    }

    /**
     * Returns a {@link Creator} of type {@link T @T} that matches the {@link String name}.
     *
     * @param name The string name of the {@link Creator} to find
     * @param <T> The specific {@link Type.Data} of the {@link Creator}
     * @return The {@link Creator} of type {@link T} that matches the {@link String name}
     */
    public static <T extends Type.Data> Creator.Data<T> dataFor(String name) {
        // The raw Creator.Data is returned under an unchecked conversion. A mismatch with T fails
        // only where the result is used.
        return dataCreator(name);
    }

    /**
     * Casts a {@link JavaScriptValue} to one of the registered {@link Type.Any} types.
     *
     * @param name The {@link String name} of the type to which to cast the value
     * @param value The {@link JavaScriptValue} to cast from
     * @return A {@link Type.Any} with the same value
     *
     * @throws Creator.TypeError if the type name is not registered
     */
    public static Type.Any castValue(String name, JavaScriptValue value) throws Creator.TypeError {
        Creator.Any creator = forTypeName(name);

        // An unregistered name gives a null creator, which becomes a TypeError.
        if (creator == null) {
            throw new Creator.TypeError(name);
        }

        // Only TypeError is declared, but a null or invalid value escapes as an undeclared
        // InvalidPrimitive from withJavaScriptValue.
        return creator.withJavaScriptValue(value);
    }

    /**
     * Gets a {@link Creator.Data} for the associated {@link String name}.
     *
     * @param name The {@link String name} of the {@link Creator.Data} to find
     * @return The {@link Creator.Data} for the associated {@link String name}, or null if there is none
     */
    public static Creator.Data dataCreator(String name) {
        // Names are matched exactly and are case-sensitive, for example "URL", "Color" and
        // "Timestamp". "Object" is not accepted here, only in forTypeName.
        switch (name) {
            case "Text":
                return Text.CREATOR;
            case "Time":
                return Time.CREATOR;
            case "Date":
                return DateType.CREATOR;
            case "Money":
                return Money.CREATOR;
            case "Enum":
                return Enumeration.CREATOR;
            case "Image":
                return ImageDataType.CREATOR;
            case "URL":
                return Url.CREATOR;
            case "Number":
                return cynelia.com.occasio.io.types.data.individual.Number.CREATOR;
            case "Boolean":
                return Bool.CREATOR;
            case "Color":
                return Colour.CREATOR;
            case "TimeZone":
                return TZone.CREATOR;
            case "Website":
                return Website.CREATOR;
            case "Font":
                return Font.CREATOR;
            case "Distance":
                return Distance.CREATOR;
            case "Location":
                return Location.CREATOR;
            case "PathNetwork":
                return PathNetwork.CREATOR;
            case "Region":
                return Region.CREATOR;
            case "TimeInterval":
                return TimeInterval.CREATOR;
            case "Timestamp":
                return TStamp.CREATOR;
            case "Record":
                return Record.CREATOR;
            case "Schedule":
                return ScheduleType.CREATOR;
            case "Map":
                return MapType.CREATOR;
            case "BeaconSet":
                return BeaconSet.CREATOR;
            case "DateTime":
                return DateTimeType.CREATOR;
        }

        // Unknown names return null rather than throwing. Callers must check the result, as
        // castValue does.
        return null;
    }
}
