/*
 * Holds a data value that points at a media item by id, loads that item lazily and keeps it cached
 * until told the item changed. The constructor registers an observer for the id with the shared
 * StringUpdateManager. When that observer fires, it drops the cache and notifies this value's own
 * UpdateManager, so the next getMediaItem call reloads the item.
 */
package cynelia.com.occasio.io.types.data.media;

import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.scream.nodes.UpdatingType;
import cynelia.com.occasio.update_notifications.DetailedObserver;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.update_notifications.StringUpdateManager;

import java.util.Set;

import storage.MediaLoader;

public abstract class MediaDataType<T extends MediaDataType<T>> implements Type.Data<T, PrimitiveWrapper.String>, UpdatingType {

    public final String mediaId;
    private final cynelia.com.occasio.update_notifications.UpdateManager updateManager = new cynelia.com.occasio.update_notifications.UpdateManager();
	/**
	 * Field initializers run before the constructor body, so this observer already exists when the
	 * constructor registers it under mediaId.
	 */
	private final DetailedObserver<Set<String>, String> observer = new DetailedObserver<Set<String>, String>() {
		@Override
		protected void update(Set<String> keys) {
			clearCachedItem();
            getUpdateManager().notifyUpdate();
        }
	};

    private MediaItem cachedItem;

	protected MediaDataType(String mediaId) {
		this.mediaId = mediaId;

		StringUpdateManager.getInstance().add(observer, mediaId);
	}

	protected void clearCachedItem() {
		cachedItem = null;
    }

    /**
     * Adds this value to the caller's updatables on every call, whether or not the cache is
     * filled. It goes through MediaLoader only when the cache is empty or was cleared by the
     * observer.
     */
    protected MediaItem getMediaItem(IUpdatables updatables) {
		updatables.add(this);

		if (cachedItem == null) {
			cachedItem = MediaLoader.loadMediaItem(this.mediaId);
		}

		return cachedItem;
	}

    @Override
    public int describeContents() {
        return TypeCodes.typeCode(this);
    }

    @Override
    public final PrimitiveWrapper.String getPrimitiveWrapper() {
        return new PrimitiveWrapper.String(mediaId);
    }

    // UpdatingType Methods

    @Override
    public cynelia.com.occasio.update_notifications.UpdateManager getUpdateManager() {
        return updateManager;
    }

}
