/*
 * Holds an ordered list of font sources parsed from a JSON string whose "priority" array lists
 * them in order of preference. resolveTypeface tries each source in turn and returns the first
 * Typeface that resolves. Malformed or unknown entries are dropped with a debug log instead of
 * failing the whole font. The list is written to and read from a Parcel through ParcelHelper, in
 * the same order.
 */
package cynelia.com.occasio.io.types.data.individual.font;

import android.graphics.Typeface;
import android.os.Parcel;
import android.util.Log;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.io.types.exceptions.CorruptPrimitive;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;

import parcels.ParcelHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Font implements Type.Data<Font, PrimitiveWrapper.Void> {
    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException where it is called and is erased at runtime, so the
        // cast never fails and the original exception, checked or not, propagates unchanged; the
        // return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }

    public static cynelia.com.occasio.io.types.Creator.Data<Font> CREATOR = new cynelia.com.occasio.io.types.Creator.Data<Font>() {
        
        @Override
        public Font withPrimitive(PrimitiveWrapper wrapper) {
            try {
                // Only a String wrapper carries the JSON text; any other wrapper becomes
                // IncorrectPrimitiveType, which the outer catch passes on as is.
                if (!(wrapper instanceof PrimitiveWrapper.String))
                    {
                        throw new IncorrectPrimitiveType();
                    }
                JSONObject json; JSONArray priority;
                // Text that is not JSON, and a missing or non-array "priority", both end up as
                // CorruptPrimitive.
                try {
                    json = new JSONObject(((PrimitiveWrapper.String) wrapper).getValue());
                    priority = json.getJSONArray("priority");
                }
                catch (JSONException ex) {
                    throw new CorruptPrimitive();
                }
                List<FontType> fonts = new ArrayList<FontType>();
                // Array order is kept, so for [custom, system] the custom entry is tried first; if
                // every entry is skipped, the Font has an empty list and resolveTypeface returns
                // null.
                for (int f = 0; f < priority.length(); f++)
                    {
                        try {
                            fonts.add(new FontType(priority.getJSONObject(f)));
                        }
                        catch (FontType.UnknownFontType | JSONException ex) {
                            Log.d("Font", "Ignoring font", ex);
                        }
                    }
                return new Font(fonts);
            }
            catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }
        
        @Override
        public Font with(JavaScriptValue jsValue) {
            Log.e("Font", "Not yet implemented");
            return null;
        }
        
        @Override
        public Font createFromParcel(Parcel in) {
            // Reads the list that writeToParcel writes, keeping its order.
            return new Font(ParcelHelper.readList(in, FontType.class));
        }
        
        @Override
        public Font[] newArray(int size) {
            return new Font[size];
        }
    };
    /**
     * Preference order: index 0 is tried first.
     */
    private final List<FontType> fonts;
    
    @Override
    public cynelia.com.occasio.io.types.PrimitiveWrapper.Void getPrimitiveWrapper() {
        return new PrimitiveWrapper.Void();
    }
    
    @Override
    public JavaScriptValue createJavaScriptValue() {
        Log.e("Font", "Not yet implemented");
        return null;
    }
    
    @Override
    public int describeContents() {
        return TypeCodes.typeCode(this);
    }
    
    @Override
    public boolean isEqualTo(Font other) {
        return false;
    }
    
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Font && isEqualTo((Font) obj);
    }
    
    /**
     * Returns null when the list is empty or no entry resolves.
     */
    public Typeface resolveTypeface() {
        for (FontType font : fonts)
            {
                Typeface typeface = font.resolveTypeface();
                if (typeface != null)
                    return typeface;
            }
        return null;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeList(dest, fonts);
    }
    
    private Font(List<FontType> fonts) {
        super();
        this.fonts = fonts;
    }
}
