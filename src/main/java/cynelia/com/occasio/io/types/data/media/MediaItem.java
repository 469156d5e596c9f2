/*
 * Gives access to the files of one media item by joining each relative name onto the item's
 * directory and passing the result to a Directories storage. The path-based constructor reads
 * manifest.json straight away. The no-argument constructor instead creates a fresh item with a
 * random UUID id in the storage root's media folder, and gives it an empty manifest.
 */
package cynelia.com.occasio.io.types.data.media;

import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;

import cynelia.com.occasio.logging.Logger;
import cynelia.com.occasio.utils.FileStore;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import storage.Directories;
import storage.MediaLoader;

public class MediaItem {

	/**
	 * Wraps the parsed manifest. Its json is null when manifest.json was missing or unparsable, or
	 * when the item was newly created.
	 */
	private static class Manifest {

		private final JSONObject json;

		private Manifest(JSONObject json) {
			this.json = json;
		}
	}

	private final String itemId;
	private final String directory;
	private final Directories storage;
	private final Manifest manifest;

	public MediaItem(String directory, String itemId, Directories storage) {
		this.directory = directory;
		this.itemId = itemId;
		this.storage = storage;
		this.manifest = new Manifest(readJson("manifest.json"));
	}

	/**
	 * Returns null rather than throwing when the file can't be read or isn't valid JSON, so
	 * callers must check for null. Both cases leave a log breadcrumb, and the invalid case also
	 * records the path and the raw contents.
	 */
	public JSONObject readJson(final String file) {
		final String jsonString = this.storage.readFile(FileStore.joinPath(this.directory, file));

		if (jsonString != null) {
			try {
				return new JSONObject(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.leaveBreadcrumb("MediaItem | jsonString is invalid json", new HashMap<String, Object>(){{
					put("file", FileStore.joinPath(directory, file));
					put("contents", jsonString);
				}});
				return null;
			}
		} else {
			Logger.leaveBreadcrumb("MediaItem | jsonString is null for file: " + FileStore.joinPath(directory, file));
			return null;
		}
	}

	public Uri getUri(String file) {
		return this.storage.getUri(FileStore.joinPath(this.directory, file));
	}


	public String readText(String file) {
		return this.storage.readText(FileStore.joinPath(this.directory, file));
	}

	public Typeface loadTypeface(String file) {
		return this.storage.loadTypeface(FileStore.joinPath(this.directory, file));
	}

	public String getId() {
		return itemId;
	}

	/**
	 * Can be null, as described on Manifest.
	 */
	public JSONObject getManifest() {
		return manifest.json;
	}

	public Directories getStorage() {
		return storage;
	}

	public String getDirectory() {
		return directory;
	}

	public MediaItem() {
		this.itemId = UUID.randomUUID().toString();
		this.storage = MediaLoader.getUserDirectories();
		// The directory is the storage root, then "media", then the new id, each joined with
		// FileStore.joinPath.
		this.directory = FileStore.joinPath(FileStore.joinPath(storage.getRootPath(), "media"), itemId);

		File userFolder = new File(this.directory);

		if(!userFolder.exists()) {
			// A failed mkdirs is only logged. The item is still built, with its directory possibly
			// absent.
			if(!userFolder.mkdirs()) {
				Log.d("MediaItem", "unable to make user folder: " + this.directory);
			}
		}

		this.manifest = new Manifest(null);
	}
}
