/*
 * Exposes a record's computed properties, each built from a node definition, to Java callers and
 * to Rhino JavaScript. The constructor makes a scope that binds "Self" to the record, plus one
 * ComputedPropertyHolder per definition. subscript answers Java lookups through those holders,
 * which cache values and track dependencies. createJavaScriptValue builds a separate set of
 * Property objects, each wrapped in a native function that reads its property when called. Script
 * reads therefore do not go through the holders' cache.
 */
package cynelia.com.occasio.scream.schema;

import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.types.Creator;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.CastHelper;
import cynelia.com.occasio.io.types.PropertyDefinition;
import cynelia.com.occasio.javascript.FunctionJavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptFunction;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;
import cynelia.com.occasio.scream.nodes.Node;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.utils.LazyLoader;
import cynelia.com.occasio.variables_scope.VariableScope;

import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.Scriptable;

public class ComputedProperties
{
	/**
	 * Filled in the constructor with exactly the keys of computedPropertyDefinitions, which is why
	 * subscript can test one map and read the other.
	 */
	private final Map<String, ComputedPropertyHolder> computedPropertyHoldersJ = new HashMap<>();
	private final Map<String, Node.Definition> computedPropertyDefinitions;
	private final VariableScope variableScope;

	/**
	 * Built on demand by the LazyLoader rather than in the constructor, so records never read from
	 * script skip constructing the extra Property objects.
	 */
	private final LazyLoader<Map<String, JavaScriptValue>> javascriptValue = new LazyLoader<Map<String, JavaScriptValue>>() {
		@Override
		protected Map<String, JavaScriptValue> getInstanceOf() {
			Map<String, Property<? extends Type.Any<?>>> computedProperties
				= getComputedProperties(computedPropertyDefinitions, new VariableScope(variableScope));

			Map<String, JavaScriptValue> ret = new HashMap<>();
			for(Map.Entry<String, Property<? extends Type.Any<?>>> arg : computedProperties.entrySet()) {
				ret.put(arg.getKey(), new FunctionJavaScriptValue(new JavaScriptFunction(
					new ComputedPropertyFunction(arg.getValue())
				)));
			}
			return ret;
		}
	};

	public ComputedProperties(Map<String, Node.Definition> computedPropertyDefinitions, Record record)
	{
		Map map = new HashMap<>();
		// The only binding in the root scope is "Self", mapped to the owning record.
		map.put("Self", record);
		this.variableScope = new VariableScope(null, map);
		this.computedPropertyDefinitions = computedPropertyDefinitions;
		for (String name : computedPropertyDefinitions.keySet())
		{
			computedPropertyHoldersJ.put(name, new ComputedPropertyHolder(
				name, computedPropertyDefinitions.get(name), variableScope
			));
		}
	}

	private static Map<String, Property<? extends Type.Any<?>>> getComputedProperties(
		Map<String, Node.Definition> definitionMap, VariableScope variableScope)
	{
		Map<String, Property<? extends Type.Any<?>>> computedProperties = new HashMap<>();
		for(Map.Entry<String, Node.Definition> entry : definitionMap.entrySet()) {
			// Each property's castable delegates to CastHelper.passThrough instead of converting
			// to a fixed type. The constructed node is cast to Node, and the map key doubles as
			// the property name.
			Property<? extends Type.Any<?>> computedProperty = new Property<>(new PropertyDefinition<>(
					new Creator.Castable()
					{
						@Override
						public Object cast(Type.Any any, VariableScope variableScope, IUpdatables IUpdatables)
						{
							return CastHelper.passThrough(this, any, variableScope, IUpdatables);
						}
					}, (Node) entry.getValue().construct(), entry.getKey()), variableScope);
			computedProperties.put(entry.getKey(), computedProperty);
		}

		return computedProperties;
	}

	public Map<String, JavaScriptValue> createJavaScriptValue() {
		return javascriptValue.get();
	}

	public Type.Any<?> subscript(String attributeName, IUpdatables IUpdatables)
	{
		// Unknown names return null rather than throwing. For a known name the holder lookup
		// cannot miss, because both maps share keys.
		if(this.computedPropertyDefinitions.keySet().contains(attributeName))
		{
			return this.computedPropertyHoldersJ.get(attributeName).getComputedProperty(IUpdatables);
		}
		return null;
	}

	/*************************************************************************
	 * CONVENIENCE CLASSES
	 *************************************************************************/
	private static class ComputedPropertyFunction
			extends NativeFunction {
		/**
		 * The property this function evaluates each time script invokes it.
		 */
		private final Property<? extends Type.Any<?>> property;

		private ComputedPropertyFunction(final Property<? extends Type.Any<?>> property) {
			this.property = property;
		}

		@Override
		public Object call(final Context cx, final Scriptable scope, final Scriptable thisObj, final Object[] args) {
			// A null value and a value with no JavaScript form both yield the default from
			// JavaScriptValueFactory.create(), so script never receives Java null.
			final Type.Any<?> value = (Type.Any<?>) property.asObject();
			if(value!=null) {
				final JavaScriptValue javaScriptValue = value.createJavaScriptValue();
				if(javaScriptValue!=null) {
					return javaScriptValue.asJavaScriptValue();
				}
				else {
					return JavaScriptValueFactory
							.create()
							.asJavaScriptValue();
				}
			}
			return JavaScriptValueFactory
					.create()
					.asJavaScriptValue();
		}

		@Override
		protected int getLanguageVersion() {
			return Context.VERSION_ES6;
		}

		/**
		 * Declares no parameters or variables, so any arguments passed to call are ignored.
		 */
		@Override
		protected int getParamAndVarCount() {
			return 0;
		}

		@Override
		protected int getParamCount() {
			return 0;
		}

		@Override
		protected String getParamOrVarName(final int i) {
			return null;
		}
	}
}
