/*
 * Represents a callable function value that carries the variables it captured, its parameter names
 * and a body node. Calling execute copies the captured map and binds each parameter to the call's
 * argument at the same position. It then evaluates the body in a new scope built from the caller's
 * scope and that map. In a Parcel the captured values come first as a Bundle, then the
 * parameter-name array, then the body, and CREATOR reads the three back in exactly that order.
 */
package cynelia.com.occasio.io.types.any;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.scream.exceptions.functions.UnexpectedArgumentIndex;
import cynelia.com.occasio.scream.functions.Callable;
import cynelia.com.occasio.scream.functions.IFunctionArguments;
import cynelia.com.occasio.scream.nodes.Node;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.variables_scope.VariableScope;

import parcels.ParcelHelper;

import java.util.HashMap;
import java.util.Map;

public class Closure implements Type.Any<Closure>, Callable {

	/**
	 * Fields are read in the order writeToParcel writes them; changing either side alone misaligns
	 * every later read.
	 */
	public static final Parcelable.Creator<Closure> CREATOR = new cynelia.com.occasio.io.types.Creator<Closure>() {
		@Override
		public Closure createFromParcel(Parcel in) {
			Map<String, Type.Any<?>> captured = readCaptured(in);
			String[] parameterNames = in.createStringArray();
			Node body = ParcelHelper.readParcelable(in, Node.class);
			return new Closure(captured, parameterNames, body);
		}

		@Override
		public Closure[] newArray(int size) {
			return new Closure[size];
		}
	};

	/**
	 * Rebuilds the captured map from a Bundle, loading classes with the loader of Type.Any so the
	 * parcelled values can be instantiated. A null Bundle yields an empty map.
	 */
	private static Map<String, Type.Any<?>> readCaptured(Parcel in) {
		Bundle capturedBundle = in.readBundle(Type.Any.class.getClassLoader());
		Map<String, Type.Any<?>> captured = new HashMap<>();
		if (capturedBundle != null) {
			for (String key : capturedBundle.keySet()) {
				Type.Any value = capturedBundle.getParcelable(key);
				captured.put(key, value);
			}
		}
		return captured;
	}

	private final Map<String, Type.Any<?>> captured; // Variables closed over (closure scope)
	private final String[] parameterNames; // Names of arguments
	private final Node body; // The body of the function

	public Closure(Map<String, Type.Any<?>> captured, String[] parameterNames, Node body) {
		this.captured = captured;
		this.parameterNames = parameterNames;
		this.body = body;
	}

	public final Type.Any execute(IFunctionArguments callPointArguments, VariableScope callSiteScope, IUpdatables updatables) throws UnexpectedArgumentIndex {

		// Create scope for function to use during execution
		Map<String, Type.Any<?>> scopeMap = new HashMap<>(captured);
		// A null name array counts as zero parameters. Otherwise each name is bound to what
		// getOptional returns for its position, e.g. parameters (a, b) bind a to argument 0 and b
		// to argument 1.
		int numberOfNormalArguments = (parameterNames == null) ? 0 : parameterNames.length;
		for (int i = 0; i < numberOfNormalArguments; i++) {
			scopeMap.put(parameterNames[i], callPointArguments.getOptional(i));
		}
		VariableScope scope = new VariableScope(callSiteScope, scopeMap);

		// Execute the function
		return body.value(scope, updatables);
	}

	public boolean isEqualTo(Closure other) {
		return false;
	}

	@Override
	public JavaScriptValue createJavaScriptValue() {
		return null;
	}

	public void activateFunction() {
	}

	public void deactivateFunction() {
	}

	@Override
	public int describeContents() {
		return TypeCodes.typeCode(this);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The captured variables come first, matching readCaptured
		Bundle capturedBundle = new Bundle();
		// A null captured map is written as an empty Bundle, so it reads back as an empty map
		// rather than null.
		if (captured != null) {
			for (Map.Entry<String, Type.Any<?>> entry : captured.entrySet()) {
				capturedBundle.putParcelable(entry.getKey(), entry.getValue());
			}
		}
		out.writeBundle(capturedBundle);
		out.writeStringArray(parameterNames);
		ParcelHelper.writeParcelable(out, flags, body);
	}

}
