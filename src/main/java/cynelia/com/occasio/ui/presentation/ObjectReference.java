package cynelia.com.occasio.ui.presentation;

import android.os.Parcel;
import android.os.Parcelable;

import cynelia.com.occasio.io.property.AnyProperty;
import cynelia.com.occasio.io.types.Creator;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;
import cynelia.com.occasio.ui.presentation.interface_objects.IObjectProperties;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.utils.ReferenceRegistry;

/**
 * The "Object" type: a reference to an interface object's properties, seen by scripts as the id
 * the object's definition has in Occasio.json (the id storyboard actions bind to under "object").
 * Every object is reachable under its id once its properties are built. Where one id is built more
 * than once (rows, template instances, a screen shown again), a reference finds the one built last.
 * The object is held weakly, so a reference outliving it gives null.
 */
public class ObjectReference implements Type.Member<ObjectReference> {
    private static final Objects OBJECTS = new Objects();

    private final int id;

    public static final ObjectCreator CREATOR = new ObjectCreator();

    /**
     * Makes the object reachable under its id, in place of any object built earlier with that id.
     */
    public ObjectReference(IObjectProperties<?> properties) {
        this.id = properties.getId();
        OBJECTS.putWeak(id, properties);
    }

    private ObjectReference(int id) {
        this.id = id;
    }

    public IObjectProperties<?> get() {
        return OBJECTS.get(id);
    }

    /**
     * The value of the object's property of that name (a dynamic one such as "Text" or "Value"),
     * read so that its updates reach the reader; null when the object or the property is gone.
     */
    @Override
    public Type.Any<?> subscript(String member, IUpdatables updatables) {
        IObjectProperties<?> properties = get();
        AnyProperty<?> property = properties != null ? properties.getProperty(member) : null;
        Object value = property != null ? property.getOptionalValue(updatables) : null;
        return value instanceof Type.Any ? (Type.Any<?>) value : null;
    }

    @Override
    public boolean isEqualTo(ObjectReference data) {
        return data != null && data.id == id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public JavaScriptValue createJavaScriptValue() {
        return JavaScriptValueFactory.create(id);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
    }

    private static final class Objects extends ReferenceRegistry<IObjectProperties<?>> {
    }

    public static class ObjectCreator extends cynelia.com.occasio.io.types.Creator.Any<ObjectReference> {
        @Override
        protected ObjectReference with(JavaScriptValue value) throws cynelia.com.occasio.io.types.Creator.InvalidPrimitive {
            if (!value.isNumber()) throw new cynelia.com.occasio.io.types.Creator.InvalidPrimitive();
            return new ObjectReference(value.asNumber().intValue());
        }

        @Override
        public ObjectReference createFromParcel(Parcel in) {
            return new ObjectReference(in.readInt());
        }

        @Override
        public ObjectReference[] newArray(int size) {
            return new ObjectReference[size];
        }
    }
}
