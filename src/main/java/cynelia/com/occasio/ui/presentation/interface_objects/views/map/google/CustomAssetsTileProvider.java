/*
 * Supplies Google Maps tiles by composing them from locally stored JPEG sub-tiles of a map media
 * item. getTile packs every tile parameter into a Request whose toString is a URI-like key in the
 * handler's scheme, fetches the bitmap for that key from BitmapCache and returns it as JPEG bytes.
 * TileRequestHandler is a Picasso handler that accepts that scheme, parses the fields back into a
 * Request and draws the composite tile. toString and the string constructor must keep the same
 * field order.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.map.google;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import cynelia.com.occasio.io.types.data.individual.image.ImageEntry;
import cynelia.com.occasio.io.types.data.individual.image.description.ImageDescription;
import cynelia.com.occasio.io.types.data.individual.map.MapType;
import cynelia.com.occasio.io.types.data.media.MediaItem;
import cynelia.com.occasio.loaders.BitmapCache;
import cynelia.com.occasio.update_notifications.IUpdatables;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestHandler;

import java.io.ByteArrayOutputStream;

import media.MediaItemParser;
import imagecache.ImageCachePolicy;

public class CustomAssetsTileProvider implements TileProvider {

	private static final boolean SHOW_TILE_COORDS = false;

	private final int mTileWidthHeight;
	private final int mNoTileColor;
	private final MediaItem mMapMediaRef;
	private final int mZoomModifier;

	public CustomAssetsTileProvider(final MapType mapType, final IUpdatables iUpdatables) {
		mTileWidthHeight = mapType.getTileWidthHeight(iUpdatables);
		mNoTileColor = mapType.getNoTileColor(iUpdatables);
		mMapMediaRef = mapType.getMapMediaItem(iUpdatables);
		// Rounded up and clamped at zero so that tilesPerImage is at least 1. A modifier of 1.2
		// becomes 2, and -0.5 becomes 0.
		mZoomModifier = Math.max((int) Math.ceil(mapType.getZoomModifier(iUpdatables)), 0);
	}

	@Override
	public com.google.android.gms.maps.model.Tile getTile(int x, int y, int zoom) {
		final TileRequestHandler.Request request = new TileRequestHandler.Request(
				mNoTileColor,
				mMapMediaRef,
				mTileWidthHeight,
				mZoomModifier,
				x,
				y,
				zoom
		);

		final Bitmap tile = BitmapCache.getInstance().get(request.toString());

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Re-encoded as JPEG at quality 100. The Tile dimensions come from the bitmap, which is
		// 1x1 when no sub-tile was found.
		tile.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		return new Tile(tile.getWidth(), tile.getHeight(), stream.toByteArray());
	}


	public static class TileRequestHandler extends RequestHandler {

		private static final String TILE_REQUEST_HANDLER_SCHEME = "TILE_REQUEST_HANDLER_SCHEME";

		private static class Request {
			/**
			 * Separates the seven fields in the key. split treats it as a regular expression, so
			 * no field text, including the serialized media item, may contain it, or the parsed
			 * fields shift.
			 */
			private static final String DELIMITER = "ABC";

			private final int mNoTileColor;
			private final MediaItem mMapMediaRef;
			private final int mTileWidthHeight;
			private final int mZoomModifier;
			private final int x;
			private final int y;
			private final int zoom;

			@Override
			public String toString() {
				return TILE_REQUEST_HANDLER_SCHEME + "://" + mNoTileColor + DELIMITER + mMapMediaRef.serialize() + DELIMITER + mTileWidthHeight + DELIMITER + mZoomModifier + DELIMITER + x + DELIMITER + y + DELIMITER + zoom;
			}

			private Request(final int noTileColor, final MediaItem mapMediaRef, final int tileWidthHeight, final int zoomModifier, final int x, final int y, final int zoom) {
				mNoTileColor = noTileColor;
				mMapMediaRef = mapMediaRef;
				mTileWidthHeight = tileWidthHeight;
				mZoomModifier = zoomModifier;
				this.x = x;
				this.y = y;
				this.zoom = zoom;
			}

			/**
			 * Reverses toString. Elements 0 to 6 are the no-tile colour, media item, tile size,
			 * zoom modifier, x, y and zoom. Fewer than seven elements throws
			 * ArrayIndexOutOfBoundsException, and a non-numeric field throws
			 * NumberFormatException.
			 */
			private Request(final String data) {
				final String[] elements = data.split(DELIMITER);
				mNoTileColor = Integer.parseInt(elements[0]);
				mMapMediaRef = MediaItemParser.parse(elements[1]);
				mTileWidthHeight = Integer.parseInt(elements[2]);
				mZoomModifier = Integer.parseInt(elements[3]);
				x = Integer.parseInt(elements[4]);
				y = Integer.parseInt(elements[5]);
				zoom = Integer.parseInt(elements[6]);
			}
		}

		/**
		 * Debug overlay that draws centred coordinate and zoom text, scaled by the number of
		 * sub-tiles per side, plus a border around the tile.
		 */
		private static void drawTileCoords(final int x, final int y, final int zoom, final int iconMultiplier, final Canvas canvas) {
			final String tileCoordsString = "(" + x + ", " + y + ")";
			final String zoomString = "zoom = " + zoom;
			final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(18 * iconMultiplier);

			canvas.drawText(tileCoordsString, canvas.getWidth() / 2, canvas.getHeight() / 2, paint);
			canvas.drawText(zoomString, canvas.getWidth() / 2, 2 * canvas.getHeight() / 3, paint);

			final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			rectPaint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), rectPaint);
		}


		private static Bitmap getSubTile(final MediaItem mapMediaRef, final int x, final int y, final int zoom) {
			// The pattern uses only the zoom, x and y arguments. For example, zoom 11, x 6 and y
			// 10 gives tiles/11.6.10.jpg.
			String file = String.format("tiles/%2$d.%3$d.%4$d.jpg", mapMediaRef, zoom, x, y);

			final ImageEntry.ImageSpecOptions options = new ImageEntry.ImageSpecOptions(
					mapMediaRef,
					file,
					ImageEntry.ImageSpecOptions.ImageLoadPriority.Normal,
					ImageCachePolicy.None,
					null,
					null);

			// May yield null when the sub-tile is absent. getTile leaves such a cell in the
			// no-tile colour.
			return new ImageDescription(options).getBitmap(null);
		}

		private static Bitmap getTile(final Request request) {
			// Each requested tile covers a square of 2^modifier sub-tiles per side, taken that
			// many zoom levels deeper. With modifier 1 and a request of x 3, y 5, zoom 10,
			// tilesPerImage is 2, and sub-tiles x 6 to 7 and y 10 to 11 are read at zoom 11. A
			// 256-pixel tile size then gives a 512x512 bitmap.
			int tilesPerImage = (int) Math.pow(2, request.mZoomModifier);

			int tileX = request.x * tilesPerImage;
			int tileY = request.y * tilesPerImage;
			int tilesZoom = request.zoom + request.mZoomModifier;

			boolean tileHasOneOrMoreBitmaps = false;

			final Bitmap bitmap = Bitmap.createBitmap(tilesPerImage * request.mTileWidthHeight, tilesPerImage * request.mTileWidthHeight, Bitmap.Config.RGB_565);

			final Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(request.mNoTileColor);

			// The whole sub-tile is read as a tileWidthHeight square. drawBitmap scales it into
			// destRect if its real size differs.
			final Rect srcRect = new Rect(0, 0, request.mTileWidthHeight, request.mTileWidthHeight);

			for (int tileXIn = 0; tileXIn < tilesPerImage; ++tileXIn) {
				for (int tileYIn = 0; tileYIn < tilesPerImage; ++tileYIn) {
					Bitmap subBitmap = getSubTile(request.mMapMediaRef, tileX + tileXIn, tileY + tileYIn, tilesZoom);
					if (subBitmap != null) {
						tileHasOneOrMoreBitmaps = true;
						Rect destRect = new Rect(request.mTileWidthHeight * tileXIn, request.mTileWidthHeight * tileYIn, request.mTileWidthHeight * (tileXIn + 1), request.mTileWidthHeight * (tileYIn + 1));

						canvas.drawBitmap(subBitmap, srcRect, destRect, new Paint());
					}
				}
			}

			if (SHOW_TILE_COORDS) {
				drawTileCoords(request.x, request.y, request.zoom, tilesPerImage, canvas);
			}

			// When not a single sub-tile loaded, a 1x1 bitmap of the no-tile colour is returned
			// instead of the large empty composite.
			if (tileHasOneOrMoreBitmaps) {
				return bitmap;
			} else {
				final Bitmap noTileBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
				Canvas noTileCanvas = new Canvas(noTileBitmap);
				noTileCanvas.drawColor(request.mNoTileColor);
				return noTileBitmap;
			}
		}

		@Override
		public boolean canHandleRequest(com.squareup.picasso.Request request) {
			return TILE_REQUEST_HANDLER_SCHEME.equals(request.uri.getScheme());
		}

		@Override
		public Result load(com.squareup.picasso.Request request, int networkPolicy) {
			// The key fields after the scheme are read from the URI host and parsed by the string
			// constructor.
			Request tileRequest = new Request(request.uri.getHost());

			return new Result(getTile(tileRequest), Picasso.LoadedFrom.DISK);
		}
	}
}
