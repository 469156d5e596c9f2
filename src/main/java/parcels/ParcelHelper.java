/*
 * Wraps Parcel reads and writes so that values, lists and string-keyed maps can be parceled
 * without naming their concrete class. Lists and maps are written as a size, or -1 for null,
 * followed by their entries. marshall and unmarshall turn one value into bytes and back through an
 * explicit CREATOR.
 */
package parcels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parcels values whose class is known only at run time: each value is written with its class name
 * and read back through that class's CREATOR.
 */
public final class ParcelHelper {

    private ParcelHelper() {
    }

    public static void writeParcelable(Parcel out, int flags, Parcelable value) {
        // Parcel writes the class name before the content, so the reader can find the right
        // CREATOR.
        out.writeParcelable(value, flags);
    }

    @SuppressWarnings("unchecked")
    public static <T> T readParcelable(Parcel in, Class<T> type) {
        // Uses the class loader of the given type to find the class named in the parcel.
        return (T) in.readParcelable(type.getClassLoader());
    }

    public static void writeTyped(Parcel out, int flags, Parcelable value) {
        writeParcelable(out, flags, value);
    }

    public static <T> T readTyped(Parcel in, Class<T> type) {
        return readParcelable(in, type);
    }

    public static void writeList(Parcel out, List<? extends Parcelable> list) {
        if (list == null) {
            // -1 marks a null list, so that readList can return null instead of an empty list.
            out.writeInt(-1);
            return;
        }
        out.writeInt(list.size());
        for (Parcelable value : list) {
            // Entries are written with flags 0 whatever the caller's flags are.
            writeParcelable(out, 0, value);
        }
    }

    public static <T> List<T> readList(Parcel in, Class<T> type) {
        int size = in.readInt();
        // Any negative size reads back as null.
        if (size < 0) return null;
        List<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(readParcelable(in, type));
        }
        return list;
    }

    public static void writeParcelableList(Parcel out, List<? extends Parcelable> list) {
        writeList(out, list);
    }

    public static <T> List<T> readParcelableList(Parcel in, Class<T> type) {
        return readList(in, type);
    }

    public static void writeParcelableMap(Parcel out, Map<String, ? extends Parcelable> map) {
        if (map == null) {
            out.writeInt(-1);
            return;
        }
        out.writeInt(map.size());
        for (Map.Entry<String, ? extends Parcelable> entry : map.entrySet()) {
            // Each key comes just before its value, so the reader takes them in pairs.
            out.writeString(entry.getKey());
            writeParcelable(out, 0, entry.getValue());
        }
    }

    public static <T> Map<String, T> readParcelableMap(Parcel in, Class<T> type) {
        int size = in.readInt();
        if (size < 0) return null;
        // A LinkedHashMap keeps the entries in parcel order.
        Map<String, T> map = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            map.put(key, readParcelable(in, type));
        }
        return map;
    }

    public static byte[] marshall(Parcelable value) {
        Parcel parcel = Parcel.obtain();
        try {
            // Writes the content only, with no class name, so unmarshall needs the matching
            // CREATOR.
            value.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            // Recycled even when writing throws, which returns the Parcel to the pool.
            parcel.recycle();
        }
    }

    public static <T> T unmarshall(byte[] bytes, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end of the data, so it is reset before
            // reading.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
