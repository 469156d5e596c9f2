/*
 * Renders barcode data as an image, keeps that image inside the aspect-ratio range of the chosen
 * format, and raises the window to full brightness while the barcode is on screen. One applier
 * draws the barcode from the data, format and colour properties, and a second installs a measuring
 * rule for the format on the image view. A third sets the brightness from isResumed and
 * maxBrightness. The constructor registers the view for fragment lifecycle callbacks: onResume and
 * onPause flip isResumed, and the other callbacks defer to MapInterfaceDefaults.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.barcode;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cynelia.com.occasio.io.property.AbstractApplier;
import cynelia.com.occasio.io.property.ApplierContainer;
import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.property.SingleApplier;
import cynelia.com.occasio.io.types.data.individual.Colour;
import cynelia.com.occasio.io.types.data.individual.Text;
import cynelia.com.occasio.io.types.data.ui.BarcodeFormat;
import cynelia.com.occasio.scream.schema.Container;
import cynelia.com.occasio.ui.FragmentLifecycle;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.OccasioCustomImageView;
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask.IOccasioArchitect;
import cynelia.com.occasio.update_notifications.IUpdatables;
import lifecycle.MapInterfaceDefaults;

public class Barcode extends OccasioCustomImageView<BarcodeProperties> implements FragmentLifecycle.MapInterface
{

	private static final String TAG = "Barcode";

	/**
	 * Tracks whether the hosting fragment is resumed. It starts false, so brightness is left alone
	 * until onResume. The equals override treats two nulls as equal and otherwise compares by
	 * value.
	 */
	private final Container<Boolean> isResumed = new Container<Boolean>(false) {
		@Override
		public boolean equals(Boolean containerObj, Boolean other) {
			return ((containerObj == null && other == null) || (containerObj != null && containerObj.equals(other)));
		}
	};


	Barcode(Parent oParent, BarcodeProperties properties) {
		super(oParent, properties);

		apply(new AbstractApplier() {
			@Override
			public void apply(ApplierContainer container, IUpdatables context) {
				Text data = getProperties().data.getOptionalValue(context);
				// An absent format falls back to QR.
				BarcodeFormat format = getProperties().format.getOptionalValue(context) != null
						? getProperties().format.getOptionalValue(context)
						: BarcodeFormat.QR;
				bindBarcode(data, format, getColor(context));
			}
		});

		apply(getProperties().format, new SingleApplier<BarcodeFormat>() {
			@Override
			public void apply(final BarcodeFormat format) {
				mContentImv.setOccasioArchitect(new IOccasioArchitect() {
					@Override
					public Derivation derive(View widget, int widthMeasureSpec, int heightMeasureSpec) {
						int maxWidth = View.MeasureSpec.getSize(widthMeasureSpec);
						int maxHeight = View.MeasureSpec.getSize(heightMeasureSpec);

						// The available box is scaled so its width-to-height ratio lies between
						// format.getMinCount() and format.getMaxCount(). For example, a 300 by 100
						// box has ratio 3. With bounds 1 and 2 the used ratio is 2, which is below
						// the raw ratio, so the height stays 100 and the width shrinks to
						// round(100 * 2) = 200.
						float rawAspectRatio = (float)maxWidth / (float)maxHeight;
						float usedAspectRatio = Math.max(format.getMinCount(), Math.min(format.getMaxCount(), rawAspectRatio));

						if (rawAspectRatio == usedAspectRatio) {
							return new Derivation(maxWidth, maxHeight);
						} else if (rawAspectRatio < usedAspectRatio) {
							// The box is too tall for the allowed ratio, so the width is kept and
							// the height shrinks.
							return new Derivation(maxWidth, Math.round((float)maxWidth / usedAspectRatio));
						} else {
							return new Derivation(Math.round((float)maxHeight * usedAspectRatio), maxHeight);
						}
					}
				});
			}
		});

		apply(new AbstractApplier() {
			@Override
			public void apply(ApplierContainer container, IUpdatables context) {
				// Full brightness applies only while the fragment is resumed and maxBrightness is
				// present and not false; in every other case the override is released.
				if(isResumed.getOptionalValue(context) && !Property.isFalseOrAbsent(getProperties().maxBrightness, context)) {
					setBrightnessOverride(true);
				} else {
					setBrightnessOverride(false);
				}

			}
		});

		// Registers this view for the fragment lifecycle callbacks below.
		oParent.getInterfaceFragment().registerMapInterface(this);
	}

	private int getColor(IUpdatables updates) {
		Colour barcodeColor = getProperties().color.getOptionalValue(updates);
		return (barcodeColor != null) ? barcodeColor.getColor() : Color.BLACK;
	}



	private void setBrightnessOverride(boolean override) {
		Window window = getMainActivity().getWindow();
		WindowManager.LayoutParams layout = window.getAttributes();
		// 1f forces full screen brightness; -1f hands brightness back to the user's own setting.
		layout.screenBrightness = override ? 1f : -1f;
		window.setAttributes(layout);

	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		MapInterfaceDefaults.onCreate(this, savedInstanceState);
	}

	@Override
	public void onStart() {
		MapInterfaceDefaults.onStart(this);
	}

	@Override
	public void onAttach() {
		MapInterfaceDefaults.onAttach(this);

	}

	@Override
	public void onPause() {
	    // Dropping isResumed lets the brightness applier release the full-brightness override.
	    isResumed.setValue(false);
	}

	@Override
	public void onResume() {
        isResumed.setValue(true);
	}

	@Override
	public void onDetach() {
		MapInterfaceDefaults.onDetach(this);
	}

    @Override
    public void onStop() {
    	MapInterfaceDefaults.onStop(this);

    }

    @Override
	public void onSaveInstanceState(Bundle outState) {
		MapInterfaceDefaults.onSaveInstanceState(this, outState);
	}

	@Override
	public void onDestroy() {
		MapInterfaceDefaults.onDestroy(this);
	}

	@Override
	public void onLowMemory() {
		MapInterfaceDefaults.onLowMemory(this);
	}

}
