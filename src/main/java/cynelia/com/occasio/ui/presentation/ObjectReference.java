package cynelia.com.occasio.ui.presentation;

import android.os.Parcel;
import android.os.Parcelable;

import cynelia.com.occasio.io.types.Creator;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;
import cynelia.com.occasio.ui.presentation.interface_objects.IObjectProperties;
import cynelia.com.occasio.utils.ReferenceRegistry;

/**
 * The "Object" type: a reference to an interface object's properties, seen by scripts as the
 * number the registry gave it. The object is held weakly, so a reference outliving it gives null.
 */
public class ObjectReference implements Type.Any<ObjectReference> {
    private static final Objects OBJECTS = new Objects();

    private final int id;

    public static final ObjectCreator CREATOR = new ObjectCreator();

    public ObjectReference(IObjectProperties<?> properties) {
        this.id = OBJECTS.addWeak(properties);
    }

    private ObjectReference(int id) {
        this.id = id;
    }

    public IObjectProperties<?> get() {
        return OBJECTS.get(id);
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
