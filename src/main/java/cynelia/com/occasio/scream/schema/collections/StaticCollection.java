/*
 * Base for collections held as an in-memory list of typed values, with list-style access,
 * order-sensitive equality and conversion to a JavaScript array. Subclasses add parceling and
 * override mutators such as setAll to save or notify.
 */
package cynelia.com.occasio.scream.schema.collections;

import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;
import cynelia.com.occasio.update_notifications.IUpdatables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class StaticCollection<
		This extends StaticCollection<This, AnyType>,
		AnyType extends Type.Any<AnyType>
	> implements Collection<This, AnyType> {
	protected final List<AnyType> mValues;
	
	protected StaticCollection() {
		mValues = new ArrayList<AnyType>();
	}
	
	protected StaticCollection(AnyType... members) {
		this.mValues = Arrays.asList(members);
	}
	
	protected StaticCollection(java.util.Collection<AnyType> members) {
		this.mValues = new ArrayList<AnyType>(members);
	}
	
	
	/// Overrides
	@Override
	public String toString() {
		return mValues.toString();
	}

	/**
	 * Already a static snapshot, so it returns itself without copying and leaves the updatable set
	 * untouched.
	 */
	@Override
	public StaticCollection<This, AnyType> staticValues(IUpdatables updatableItems) {
		return this;
	}
	

	@Override
	public boolean isEqualTo(This otherCollection) {
		return otherCollection != null && contentEquals(otherCollection.mValues);
	}
	
	/**
	 * List.equals is true only for another List with equal elements in the same order, so [A,B]
	 * and [B,A] differ and a non-List collection never matches.
	 */
	private boolean contentEquals(java.util.Collection<AnyType> anotherCollect) {
		return anotherCollect != null && mValues.equals(anotherCollect);
	}
	
	protected boolean add(AnyType obj) {
		return mValues.add(obj);
	}

	protected boolean addAll(java.util.Collection<AnyType> objs) {
		return mValues.addAll(objs);
	}
	
	/**
	 * Replaces contents only when they differ and returns whether they did; setting [A,B] again
	 * returns false and leaves the list as is.
	 */
	protected boolean setAll(java.util.Collection<AnyType> newMembers) {
		boolean changed = !contentEquals(newMembers);
		
		if(changed) {
			mValues.clear();
			mValues.addAll(newMembers);
		}
		
		return changed;
	}

	public AnyType remove(int index) {
		return mValues.remove(index);
	}

	public AnyType getValue(int index){
		return mValues.get(index); 
	}
	
	public int getCount() {
		return mValues.size();
	}

	/**
	 * Returns a copy, so callers may edit it without changing the collection.
	 */
	public List<AnyType> getValues() {
		return new ArrayList<>(mValues);
	}

	
	/// Parcelable
	@Override
	public int describeContents() {
		return TypeCodes.typeCode(this);
	}
	
	@Override
	public JavaScriptValue createJavaScriptValue() {
		// Each child converts itself, so the JavaScript array keeps list order.
		List<Object> objects = new ArrayList<Object>();
		
		for(Type.Any<?> child : mValues) {
			objects.add(child.createJavaScriptValue());
		}
		
		return JavaScriptValueFactory.create(objects);
	}
}
