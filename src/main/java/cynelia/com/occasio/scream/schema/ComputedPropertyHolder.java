/*
 * Caches one computed property's value and drops the cache when anything it read changes. The
 * first read evaluates the property while collecting every UpdatingType it touched, then adds this
 * holder to each one's update manager. When notified, update clears the cache and fires this
 * holder's own update manager. Anything that read the property through getComputedProperty is then
 * told in turn, and its next read recomputes.
 */
package cynelia.com.occasio.scream.schema;

import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.types.Creator;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.CastHelper;
import cynelia.com.occasio.io.types.PropertyDefinition;
import cynelia.com.occasio.scream.nodes.Node;
import cynelia.com.occasio.scream.nodes.UpdatingType;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.update_notifications.Observer;
import cynelia.com.occasio.update_notifications.UpdatablesSet;
import cynelia.com.occasio.update_notifications.UpdateManager;
import cynelia.com.occasio.utils.LazyLoader;
import cynelia.com.occasio.variables_scope.VariableScope;

public class ComputedPropertyHolder extends Observer implements UpdatingType
{
	private String name;
	private Node.Definition definition;
	private VariableScope variableScope;

	/**
	 * Null means "not yet computed", so a property that evaluates to null is recomputed on every
	 * read.
	 */
	private Type.Any value = null;

	private UpdateManager computedPropertyUpdateManager = new UpdateManager();

	private LazyLoader<Property<?>> computedPropertyDefinition = new LazyLoader<Property<?>>()
	{
		@Override
		protected Property<?> getInstanceOf()
		{
			return new Property(new PropertyDefinition<>(
					new Creator.Castable()
					{
						@Override
						public Object cast(Type.Any any, VariableScope variableScope, IUpdatables updatables)
						{
							return CastHelper.passThrough(this, any, variableScope, updatables);
						}
					}, (Node) definition.construct(), name), variableScope);
		}
	};

	public ComputedPropertyHolder(String name, Node.Definition attributeDefinition, VariableScope variableScope)
	{
		this.name = name;
		this.definition = attributeDefinition;
		this.variableScope = variableScope;
	}

	private Type.Any getComputedPropertyValue()
	{
		if(this.value != null)
		{
			return this.value;
		}
		else
		{
			// Drops the registrations from the previous evaluation, so dependencies that are no
			// longer read stop triggering updates.
			removeFromAllUpdateManagers();
			UpdatablesSet updatablesSet = new UpdatablesSet();
			Type.Any value = (Type.Any) computedPropertyDefinition.get().getOptionalValue(updatablesSet);
			for (UpdatingType updatingType : updatablesSet)
			{
				updatingType.getUpdateManager().add(this);
			}
			this.value = value;
			return this.value;
		}
	}

	Type.Any getComputedProperty(IUpdatables updatables)
	{
		// The caller records this holder as a dependency even on a cache hit, so it still hears
		// later invalidations.
		updatables.add(this);
		return getComputedPropertyValue();
	}

	@Override
	public UpdateManager getUpdateManager()
	{
		return computedPropertyUpdateManager;
	}

	@Override
	protected void update()
	{
		// Clearing the cache before notifying means observers that read again during notifyUpdate
		// get a fresh evaluation.
		this.value = null;
		computedPropertyUpdateManager.notifyUpdate();
	}
}
