/*
 * Models one font source, chosen by the JSON "type" field: "custom" loads a named font from a
 * media item through MediaFontFamily, and "system" combines a platform family with a weight. Each
 * weight is itself a resolver; some delegate to another weight or pick a resolver by SDK level.
 * Every piece is Parcelable, and each reader must read fields in the order its writer writes them.
 * Enums are parcelled as ordinals, so reordering constants changes what existing parcels decode
 * to.
 */
package cynelia.com.occasio.io.types.data.individual.font;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import parcels.ParcelHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class FontType implements Parcelable {
    public static final Parcelable.Creator<FontType> CREATOR = new Parcelable.Creator<FontType>() {
        
        @Override
        public cynelia.com.occasio.io.types.data.individual.font.FontType createFromParcel(Parcel source) {
            // Reads the Type that writeToParcel stored with writeTyped.
            return new cynelia.com.occasio.io.types.data.individual.font.FontType(ParcelHelper.readTyped(source, cynelia.com.occasio.io.types.data.individual.font.FontType.Type.class));
        }
        
        @Override
        public cynelia.com.occasio.io.types.data.individual.font.FontType[] newArray(int size) {
            return new cynelia.com.occasio.io.types.data.individual.font.FontType[size];
        }
    };
    private final Type type;
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    public Typeface resolveTypeface() {
        return type.resolveTypeface();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeTyped(dest, flags, type);
    }
    
    public FontType(JSONObject json) throws UnknownFontType {
        super();
        // optString gives "" for a missing key, which reaches the default branch and throws
        // UnknownFontType with an empty type.
        String type = json.optString("type");
        switch (type)
        {
            case "custom":
                // Custom never fails to construct; System may throw UnknownFontType through its
                // rethrow, which is why this constructor declares it.
                this.type = new Type.Custom(json);
                break;
            case "system":
                this.type = new Type.System(json);
                break;
            default:
                throw new UnknownFontType(type);
        }
    }
    
    /**
     * Used only by CREATOR when rebuilding from a Parcel.
     */
    private FontType(Type type) {
        super();
        this.type = type;
    }
    /**
     * A font source that turns itself into a Typeface, or null when it cannot.
     */
    private interface Type extends Parcelable {
        Typeface resolveTypeface();
        class System implements Type {
            public static final Parcelable.Creator<Type.System> CREATOR = new Parcelable.Creator<Type.System>() {
                
                @Override
                public cynelia.com.occasio.io.types.data.individual.font.FontType.Type.System createFromParcel(Parcel source) {
                    // Must read class then weight, the order writeToParcel writes them.
                    return new System(ParcelHelper.readTyped(source, SystemClass.class), ParcelHelper.readTyped(source, Weight.class));
                }
                
                @Override
                public cynelia.com.occasio.io.types.data.individual.font.FontType.Type.System[] newArray(int size) {
                    return new System[size];
                }
            };
            private final SystemClass systemClass;
            private final Weight weight;
            
            @Override
            public int describeContents() {
                return 0;
            }
            
            @Override
            public Typeface resolveTypeface() {
                // The weight chooses the resolver and the class supplies the family; for example
                // LIGHT with SANS_SERIF calls Typeface.create("sans-serif-light", NORMAL).
                return this.weight.resolve(this.systemClass);
            }
            
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                ParcelHelper.writeTyped(dest, flags, this.systemClass);
                ParcelHelper.writeTyped(dest, flags, this.weight);
            }
            
            public System(JSONObject json) {
                super();
                try {
                    String systemClass = null;
                    try {
                        // getString throws JSONException when "class" is missing, and fromKey
                        // throws EnumConstantNotPresentException for an unknown key; both become
                        // UnknownFontType, e.g. "system:null" when the key is absent.
                        systemClass = json.getString("class");
                        this.systemClass = SystemClass.fromKey(systemClass);
                    }
                    catch (JSONException | EnumConstantNotPresentException ex) {
                        ex.printStackTrace();
                        throw new UnknownFontType("system:" + (systemClass == null ? "null" : systemClass));
                    }
                    // A missing or empty weight means REGULAR; an unrecognised weight key is not
                    // converted, so fromKey's EnumConstantNotPresentException leaves this
                    // constructor unchanged.
                    String weight = json.optString("weight");
                    if (weight != null && !weight.isEmpty())
                        this.weight = Weight.fromKey(weight);
                    else this.weight = Weight.REGULAR;
                }
                catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }
            private System(SystemClass systemClass, Weight weight) {
                super();
                this.systemClass = systemClass;
                this.weight = weight;
            }
            // Rethrows a checked exception without declaring it.
            private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
            /**
             * Maps a system class to a Typeface; Weight constants are built by composing these.
             */
            private interface TypefaceResolver {
                Typeface resolve(SystemClass systemClass);
                class SdkVersionResolver implements TypefaceResolver {
                    private final int minSdkVersion;
                    private final TypefaceResolver newerResolver, olderResolver;
                    
                    @Override
                    public final Typeface resolve(SystemClass systemClass) {
                        // For MEDIUM on LOLLIPOP or later this uses the "medium" variant, and
                        // below that it falls back to the REGULAR resolver.
                        if (Build.VERSION.SDK_INT >= this.minSdkVersion)
                            {
                                return this.newerResolver.resolve(systemClass);
                            }
                        return this.olderResolver.resolve(systemClass);
                    }
                    
                    private SdkVersionResolver(int minSdkVersion, TypefaceResolver newerResolver, TypefaceResolver olderResolver) {
                        super();
                        this.minSdkVersion = minSdkVersion;
                        this.newerResolver = newerResolver;
                        this.olderResolver = olderResolver;
                    }
                }
                class NamedResolver implements TypefaceResolver {
                    /**
                     * A null variant means the plain family name with no suffix.
                     */
                    private final String variant;
                    private final boolean bold;
                    public NamedResolver(String variant, boolean bold) {
                        super();
                        this.variant = variant;
                        this.bold = bold;
                    }
                    @Override
                    public Typeface resolve(SystemClass systemClass) {
                        // For example MONOSPACED with variant "thin" gives "monospace-thin",
                        // because familyName, not the JSON key, is used.
                        String systemFamilyName = this.variant != null ? systemClass.familyName + "-" + this.variant : systemClass.familyName;
                        Typeface typeface = Typeface.create(systemFamilyName, this.bold ? Typeface.BOLD : Typeface.NORMAL);
                        // Fall back to the plain family when the variant is not installed
                        if (this.variant != null && (typeface == Typeface.DEFAULT || typeface == Typeface.DEFAULT_BOLD))
                            return Typeface.create(systemClass.familyName, this.bold ? Typeface.BOLD : Typeface.NORMAL);
                        else return typeface;
                    }
                }
            }
            private enum SystemClass implements Parcelable {
                /**
                 * key matches the JSON "class" value and familyName is passed to Typeface.create;
                 * only MONOSPACED gives them different values.
                 */
                SERIF("serif"), MONOSPACED("monospaced", "monospace"), SANS_SERIF("sans-serif");
                public static final Parcelable.Creator<Type.System.SystemClass> CREATOR = new Parcelable.Creator<Type.System.SystemClass>() {
                    
                    @Override
                    public cynelia.com.occasio.io.types.data.individual.font.FontType.Type.System.SystemClass createFromParcel(Parcel source) {
                        // Indexes by the ordinal written by writeToParcel; a value out of range
                        // throws ArrayIndexOutOfBoundsException.
                        return SystemClass.values()[source.readInt()];
                    }
                    
                    @Override
                    public cynelia.com.occasio.io.types.data.individual.font.FontType.Type.System.SystemClass[] newArray(int size) {
                        return new SystemClass[size];
                    }
                };
                private final String key, familyName;
                SystemClass(String key) {
                    this.key = key;
                    this.familyName = key;
                }
                SystemClass(String key, String familyName) {
                    this.key = key;
                    this.familyName = familyName;
                }
                /**
                 * Exact, case-sensitive match; a null key matches nothing and throws
                 * EnumConstantNotPresentException.
                 */
                private static SystemClass fromKey(String key) {
                    for (SystemClass c : values())
                        {
                            if (c.key.equals(key))
                                return c;
                        }
                    throw new EnumConstantNotPresentException(SystemClass.class, key);
                }
                @Override
                public int describeContents() {
                    return 0;
                }
                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeInt(this.ordinal());
                }
            }
            private enum Weight implements TypefaceResolver, Parcelable {
                /**
                 * Since Weight is itself a TypefaceResolver, a constant can reuse one declared
                 * before it: ULTRA_LIGHT behaves as THIN, SEMIBOLD as BOLD, HEAVY as BLACK, and
                 * MEDIUM and BLACK fall back to REGULAR and BOLD below LOLLIPOP. A forward
                 * reference here would not compile, and new constants belong at the end so
                 * existing ordinals stay stable.
                 */
                THIN("thin", new TypefaceResolver.NamedResolver("thin", false)),LIGHT("light", new TypefaceResolver.NamedResolver("light", false)),REGULAR("regular", new TypefaceResolver.NamedResolver(null, false)),BOLD("bold", new TypefaceResolver.NamedResolver(null, true)),MEDIUM("medium", new TypefaceResolver.SdkVersionResolver(Build.VERSION_CODES.LOLLIPOP, new TypefaceResolver.NamedResolver("medium", false), REGULAR)),BLACK("black", new TypefaceResolver.SdkVersionResolver(Build.VERSION_CODES.LOLLIPOP, new TypefaceResolver.NamedResolver("black", true), BOLD)),ULTRA_LIGHT("ultra_light", THIN),SEMIBOLD("semibold", BOLD),HEAVY("heavy", BLACK);
                public static final Parcelable.Creator<Type.System.Weight> CREATOR = new Parcelable.Creator<Type.System.Weight>() {
                    
                    @Override
                    public cynelia.com.occasio.io.types.data.individual.font.FontType.Type.System.Weight createFromParcel(Parcel source) {
                        return Weight.values()[source.readInt()];
                    }
                    
                    @Override
                    public cynelia.com.occasio.io.types.data.individual.font.FontType.Type.System.Weight[] newArray(int size) {
                        return new Weight[size];
                    }
                };
                private final String key;
                private final TypefaceResolver resolver;
                Weight(String key, TypefaceResolver resolver) {
                    this.key = key;
                    this.resolver = resolver;
                }
                /**
                 * Case-sensitive; an unknown key throws EnumConstantNotPresentException.
                 */
                private static Weight fromKey(String key) {
                    for (Weight w : values())
                        {
                            if (w.key.equals(key))
                                return w;
                        }
                    throw new EnumConstantNotPresentException(Weight.class, key);
                }
                @Override
                public Typeface resolve(SystemClass systemClass) {
                    // Chains through delegation: HEAVY goes to BLACK, then to the SDK check, and
                    // on an older SDK to BOLD, which calls Typeface.create(family, BOLD).
                    return this.resolver.resolve(systemClass);
                }
                @Override
                public int describeContents() {
                    return 0;
                }
                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeInt(this.ordinal());
                }
            }
        }
        /**
         * A font stored in a media item, looked up by name in that item's manifest.
         */
        class Custom implements Type {
            public static final Parcelable.Creator<Type.Custom> CREATOR = new Parcelable.Creator<Type.Custom>() {
                
                @Override
                public cynelia.com.occasio.io.types.data.individual.font.FontType.Type.Custom createFromParcel(Parcel source) {
                    // Reads mediaId then fontName, the order writeToParcel writes them.
                    return new Custom(source.readString(), source.readString());
                }
                
                @Override
                public cynelia.com.occasio.io.types.data.individual.font.FontType.Type.Custom[] newArray(int size) {
                    return new Custom[size];
                }
            };
            private String mediaId;
            private String fontName;
            
            @Override
            public int describeContents() {
                return 0;
            }
            
            @Override
            public Typeface resolveTypeface() {
                // Null when the media item cannot be loaded or its manifest cannot be parsed.
                MediaFontFamily family = MediaFontFamily.forMediaId(this.mediaId);
                if (family == null)
                    return null;
                return family.getTypeface(this.fontName);
            }
            
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.mediaId);
                dest.writeString(this.fontName);
            }
            
            public Custom(JSONObject json) {
                super();
                // Missing keys become "", so construction always succeeds and any problem shows up
                // later as a null Typeface.
                this.mediaId = json.optString("media");
                this.fontName = json.optString("font");
            }
            private Custom(String mediaId, String fontName) {
                super();
                this.mediaId = mediaId;
                this.fontName = fontName;
            }
        }
    }
    /**
     * Checked; the message carries the raw type text, which is empty when "type" was missing.
     */
    public static class UnknownFontType extends Exception {
        public UnknownFontType(String type) {
            super("UnknownFontType, type: " + type);
        }
    }
}
