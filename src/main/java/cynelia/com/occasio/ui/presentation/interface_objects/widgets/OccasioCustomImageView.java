package cynelia.com.occasio.ui.presentation.interface_objects.widgets;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.WriterException;

import cynelia.com.occasio.io.types.data.individual.Text;
import cynelia.com.occasio.io.types.data.individual.image.ImageDataType;
import cynelia.com.occasio.io.types.data.ui.BarcodeFormat;
import cynelia.com.occasio.loaders.BarcodeLoader;
import cynelia.com.occasio.loaders.LoadCallback;
import cynelia.com.occasio.logging.Logger;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask.ArchitectMeasureHelper;
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask.IOccasioArchitect;
import cynelia.com.occasio.ui.presentation.interface_objects.views.IOccasioCompatibleProperties;
import cynelia.com.occasio.update_notifications.IUpdatables;

import imagesets.ImageSet;

/**
 * A frame holding one image: the image views' shared widget.
 */
public class OccasioCustomImageView<P extends IOccasioCompatibleProperties> extends FrameLayout<P> {
    protected final ContentImageView mContentImv;
    /** Draws the bound barcode at the image's size; null when no barcode is bound. */
    private Runnable barcode;

    /** The image inside the frame; an architect, when set, chooses its measured size. */
    public static class ContentImageView extends ImageView {
        private IOccasioArchitect architect;

        public ContentImageView(Context context) {
            super(context);
        }

        public void setOccasioArchitect(IOccasioArchitect architect) {
            this.architect = architect;
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            IOccasioArchitect.Derivation derivation = ArchitectMeasureHelper.measure(architect, this, widthMeasureSpec, heightMeasureSpec);
            if (derivation != null) {
                super.onMeasure(derivation.getViewWidthSpec(), derivation.getViewHeightSpec());
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    public OccasioCustomImageView(Parent parent, P properties) {
        super(parent, properties);
        mContentImv = new ContentImageView(parent.getContext());
        mContentImv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mContentImv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mContentImv.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (barcode != null && (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)) barcode.run();
        });
    }

    public void setCropToFill(boolean cropToFill) {
        mContentImv.setScaleType(cropToFill ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * Shows the data as a barcode of the format, in the colour, drawn again at each new size of
     * the image; no data shows nothing.
     */
    public void bindBarcode(Text data, BarcodeFormat format, int color) {
        clearImage();
        barcode = null;
        if (data == null || data.getValue().isEmpty()) return;
        barcode = () -> {
            try {
                BitmapDrawable drawable = new BitmapDrawable(getResources(), BarcodeLoader.encode(data.getValue(), format.getZxingFormat(), color, mContentImv.getWidth(), mContentImv.getHeight()));
                // Modules stay sharp when the view scales the barcode up.
                drawable.setFilterBitmap(false);
                mContentImv.setImageDrawable(drawable);
            } catch (WriterException | IllegalArgumentException e) {
                Logger.logException(e);
            }
        };
        barcode.run();
    }

    public void clearImage() {
        mContentImv.setImageDrawable(null);
        mContentImv.setBackground(null);
    }

    /** Loads the image's set into the view; an image whose set is missing loads nothing. */
    public void bindImage(ImageDataType<?, ?> image, IUpdatables updatables) {
        ImageSet imageSet = image.getImageSet(updatables);
        if (imageSet == null) return;
        imageSet.loadInto(null, mContentImv, new LoadCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
                Logger.logErrorWithTag("OccasioCustomImageView", "image failed to load: " + image.getLabel());
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    /**
     * Tints the image with the colour when one is given, else turns it grey when asked.
     */
    public void applyColourOverlays(Integer colour, boolean grayscale) {
        if (colour != null) {
            mContentImv.setColorFilter(colour, PorterDuff.Mode.SRC_ATOP);
        } else if (grayscale) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            mContentImv.setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            mContentImv.clearColorFilter();
        }
    }
}
