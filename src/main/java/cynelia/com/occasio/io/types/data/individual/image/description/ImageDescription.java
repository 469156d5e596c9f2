/*
 * Describes an image as a set of ImageEntry candidates plus an optional focal area, parsed from
 * JSON or built directly, and turns one chosen entry into an Android Drawable or Bitmap through
 * the shared BitmapCache. getImage picks the entry. loadDrawable then wraps the decoded bitmap
 * according to that entry's tiling and overlay settings and the focal area. When entries carry
 * variants and none is requested, it instead loads both variants and merges them into a
 * checked/unchecked StateListDrawable via StateListLoader. The images serialize back to JSON and
 * to a JavaScriptValue.
 */
package cynelia.com.occasio.io.types.data.individual.image.description;

import overlay.OverlayStyle;
import overlay.OverlayDrawables;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.widget.ImageView;

import cynelia.com.occasio.io.types.data.individual.image.ImageEntry;
import cynelia.com.occasio.io.types.data.media.MediaItem;
import cynelia.com.occasio.javascript.JavaScriptValue;
import cynelia.com.occasio.javascript.JavaScriptValueFactory;
import cynelia.com.occasio.loaders.BitmapCache;
import cynelia.com.occasio.loaders.ImageLoadListener;
import cynelia.com.occasio.loaders.Request;

import cachepolicy.ImageCachePolicy;

import focalarea.FocalArea;
import focalarea.FocalAreaDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageDescription {
  /**
   * The owning media item, read only by getMediaName; every constructor except the JSON one leaves
   * it null.
   */
  private final MediaItem focalArea;
  /**
   * Candidate entries; null when the JSON has no non-empty "images" array or an element fails to
   * parse.
   */
  private final ImageEntry[] images;
  /**
   * Optional focal area, passed to FocalAreaDrawable when a loaded non-tiled bitmap has no overlay
   * style.
   */
  private final FocalArea focalArea2;


  public ImageDescription(MediaItem parent, JSONObject json) {
    this.focalArea = parent;

    ImageEntry[] images = null;
    try {
      JSONArray imagesJson = json.optJSONArray("images");
      // An empty array is treated like a missing one, so images stays null rather than becoming a
      // zero-length array.
      if (imagesJson != null && imagesJson.length() > 0) {
        int l = imagesJson.length();
        images = new ImageEntry[l];
        for (int i = 0; i < l; i ++) {
          images[i] = ImageEntry.fromJson(parent, imagesJson.getJSONObject(i));
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
      // A single bad element discards the whole array, not just that entry.
      images = null;
    }
    this.images = images;

    FocalArea focalArea = null;
    if(json.has("focal_area")) {
      try {
        focalArea = new FocalArea(json.getJSONObject("focal_area"));
      } catch (JSONException e) {
        e.printStackTrace();
        focalArea = null;
      }
    }
    this.focalArea2 = focalArea;
  }

  public FocalArea getFocalArea() {
    return focalArea2;
  }


  public ImageDescription(ImageEntry image) {
    this.focalArea = null;
    this.images = new ImageEntry[] {image};
    this.focalArea2 = null;
  }

  public ImageDescription(ImageEntry[] images) {
    this.focalArea = null;
    this.images = images;
    this.focalArea2 = null;
  }

  public ImageDescription(ImageEntry[] images, FocalArea focalArea) {
    this.focalArea = null;
    this.images = images;
    this.focalArea2 = focalArea;
  }

  public ImageEntry[] getImages() {
    return images;
  }

  public String getMediaName() {
    if (focalArea != null) {
      return focalArea.getName();
    }
    else {
      return null;
    }
  }

  /**
   * Picks the entry to load. A lone entry wins outright, whatever its cache policy or variant.
   * Otherwise the first entry with the default cache policy and a matching variant is returned,
   * and a null variant matches any entry. For example, entries [default/true, default/false] with
   * variant false yield the second. With several entries and no match it throws; with no images it
   * returns null.
   */
  public ImageEntry getImage(Boolean variant) {
    if (images != null) {
      if(images.length == 1) {
        return images[0];
      }

      for (int i = 0; i < images.length; ++i) {
        if (images[i].getCachePolicy() == ImageCachePolicy.getDefault()) {
          boolean intersects = variant == null || variant == images[i].getVariant();
          if (intersects) {
            return images[i];
          }
        }
      }
      throw new RuntimeException("image not found");
    }
    else {
      return null;
    }
  }

  public JSONArray imagesToJson() throws JSONException {
    JSONArray imagesArray = new JSONArray();
    for (int j = 0; j < images.length; ++j) {
      imagesArray.put(images[j].toJson());
    }
    return imagesArray;
  }

  public boolean hasTiledImage() {
    for (int i = 0; i < images.length; ++i) {
      if (images[i].isTiled()) {
        return true;
      }
    }
    return false;
  }

  public boolean hasVariants() {
    for (ImageEntry entry : images) {
      if (entry.getVariant() != null) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns a handle for the load: the bitmap callback in the single-entry path, or the combining
   * loader when both variants are fetched. Results reach the caller through handleSuccess,
   * handleCancelled or handleFailure.
   */
  public Request loadDrawable(Boolean variant, final Resources resources, final Request.RequestCallback<Drawable> callback) {
    // A requested variant, or entries without variants, need only one load; otherwise both
    // variants are fetched below.
    if (!hasVariants() || variant != null) {
      final ImageEntry entry = getImage(variant);
      final FocalArea focalArea = getFocalArea();
      Request.RequestCallback<Bitmap> callback2 = new Request.RequestCallback<Bitmap>() {
        @Override
        public void onSuccess(Bitmap result) {
          OverlayStyle overlayStyle = entry.getOverlayStyle();
          // Tiled entries skip overlay and focal-area handling entirely. Among the others an
          // overlay style takes precedence over the focal area, and a plain BitmapDrawable is the
          // fallback.
          if (entry.getLoadPriority() != ImageEntry.ImageSpecOptions.ImageLoadPriority.Tile) {
            if (overlayStyle != null) {
              callback.handleSuccess(OverlayDrawables.apply(resources, result, entry.getCachePolicy(), overlayStyle));
            } else {
              if (focalArea != null) {
                callback.handleSuccess(new FocalAreaDrawable(result, focalArea));
              } else {
                callback.handleSuccess(new BitmapDrawable(resources, result));
              }
            }
          }
          else { // override with repeating bitmap
            BitmapDrawable d = new BitmapDrawable(resources, result);
            // Only the X axis repeats; loadIntoViewWithListener checks this X tile mode to decide
            // whether to set the drawable as a background.
            d.setTileModeX(Shader.TileMode.REPEAT);
            callback.handleSuccess(d);
          }
        }

        @Override
        protected void onCancelled() {
          callback.handleCancelled();
        }

        @Override
        public void onFailure() {
          callback.handleFailure();
        }
      };

      BitmapCache.getInstance().load(entry.getUrl(), entry.getCachePolicy(), callback2);
      return callback2;
    }
    else {
      // load both variants and combine them into a checked/unchecked state list
      StateListLoader loader = new StateListLoader() {
        @Override
        protected void onSuccess(StateListDrawable result) {
          callback.handleSuccess(result);
        }

        @Override
        protected void onCancelled() {
          callback.handleCancelled();
        }

        @Override
        protected void onFailure() {
          callback.handleFailure();
        }
      };

      // Each recursive call passes a non-null variant, so it takes the single-load branch and
      // cannot recurse again; the two loads may complete in either order.
      loadDrawable(true, resources, loader.checkedCallback);
      loadDrawable(false, resources, loader.defaultCallback);

      return loader;
    }
  }

  public Request loadIntoView(Boolean variant, ImageView view) {
    return loadIntoViewWithListener(variant, view, new ImageLoadListener.EmptyLoadListener());
  }

  public Request loadIntoViewWithListener(Boolean variant, final ImageView view, final ImageLoadListener listener) {
    Resources res = view.getResources();
    return loadDrawable(variant, res, new Request.RequestCallback<Drawable>() {
      @Override
      public void onSuccess(Drawable result) {
        // Nine-patch images are stretched to fill the view in both directions.
        if (result instanceof NinePatchDrawable) {
          view.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        Shader.TileMode tileMode = (result instanceof BitmapDrawable) ?
                ((BitmapDrawable)result).getTileModeX() : null;
        // Horizontally repeating drawables go into the background so they tile across the view
        // instead of being scaled as image content.
        if (tileMode != null && tileMode == Shader.TileMode.REPEAT) {
          view.setBackground(result);
        }
        else {
          view.setImageDrawable(result);
        }
        listener.onSuccess();
      }

      @Override
      protected void onCancelled() {
        listener.onCancelled();
      }

      @Override
      public void onFailure() {
        listener.onFailure();
      }
    });
  }

  public void loadBitmap(Boolean variant, Request.RequestCallback<Bitmap> loadListener) {
    ImageEntry entry = getImage(variant);
    BitmapCache.getInstance().load(entry.getUrl(), entry.getCachePolicy(), loadListener);
  }

  /**
   * Reads from the cache without starting a load, using the same entry selection as loadBitmap.
   */
  public Bitmap getBitmap(Boolean variant) {
    ImageEntry entry = getImage(variant);
    return BitmapCache.getInstance().get(entry.getUrl(), entry.getCachePolicy());
  }

  public JavaScriptValue toJavaScriptValue() {
    int i;
    int l = images.length;

    List<JavaScriptValue> imagesArray = new ArrayList<>();
    for (i = 0; i < l; i ++) {
      imagesArray.add(images[i].toJavaScriptValue());
    }

    Map<String, JavaScriptValue> result = new HashMap<>();
    result.put("images", JavaScriptValueFactory.create(imagesArray));
    return JavaScriptValueFactory.create(result);
  }

  /**
   * Unlike imagesToJson, this uses each entry's toJsonObject and wraps the array under "images";
   * the focal area is not written, and a JSON error becomes an unchecked exception.
   */
  public JSONObject toJsonObject() {
    try {
      JSONObject result = new JSONObject();
      JSONArray jsonImages = new JSONArray();
      for(ImageEntry e : images) {
        jsonImages.put(e.toJsonObject());
      }
      result.put("images", jsonImages);
      return result;
    } catch (JSONException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }

  /**
   * Collects the checked and default drawables from two independent loads and reports one combined
   * StateListDrawable, or one failure. The checked state is added first because a
   * StateListDrawable uses the first matching state, and the wild card matches every state.
   */
  private static abstract class StateListLoader extends Request.RequestCallback<StateListDrawable> {

    private Drawable defaultDrawable;
    private Drawable checkedDrawable;
    /**
     * Set on the first failure, so handleFailure fires at most once and a later success cannot
     * still produce a combined drawable.
     */
    private boolean failed = false;

    private void notifyFailure() {
      if (!failed) {
        failed = true;
        handleFailure();
      }
    }

    private void tryCombine() {
      if (failed || checkedDrawable == null || defaultDrawable == null) {
        return;
      }
      StateListDrawable d = new StateListDrawable();
      d.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
      d.addState(StateSet.WILD_CARD, defaultDrawable);
      handleSuccess(d);
    }

    private final Request.RequestCallback<Drawable> checkedCallback = new Request.RequestCallback<Drawable>() {
      // A cancelled half is ignored; its drawable stays null, so tryCombine will not report
      // success.
      @Override
      protected void onCancelled() {
        // nothing
      }

      @Override
      public void onFailure() {
        notifyFailure();
      }

      @Override
      public void onSuccess(Drawable result) {
        checkedDrawable = result;
        tryCombine();
      }
    };

    private final Request.RequestCallback<Drawable> defaultCallback = new Request.RequestCallback<Drawable>() {
      @Override
      protected void onCancelled() {
        // nothing
      }

      @Override
      public void onFailure() {
        notifyFailure();
      }

      @Override
      public void onSuccess(Drawable result) {
        defaultDrawable = result;
        tryCombine();
      }
    };
  }
}
