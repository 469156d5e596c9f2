/*
 * Once an annotation's icon image has loaded, this wraps the bitmap into a generated map icon and
 * sets it on the annotation, provided the annotation still exists. Failure and cancellation leave
 * the annotation untouched.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.map.annotation;

import android.graphics.Bitmap;

import cynelia.com.occasio.loaders.Request;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.lang.ref.WeakReference;

public final class MapAnnotationIconFetchListener extends Request.RequestCallback<Bitmap> {

	/**
	 * Held weakly so that a pending image fetch does not keep the annotation alive. onSuccess
	 * checks for null and does nothing once the annotation has been collected.
	 */
	private final WeakReference<MapAnnotation> mapAnnotationWeakReference;
	private final MapAnnotationDrawableIconProperties mapAnnotationDrawableIconProperties;

	public MapAnnotationIconFetchListener(final MapAnnotation mapAnnotation, final MapAnnotationDrawableIconProperties mapAnnotationDrawableIconProperties) {
		this.mapAnnotationWeakReference = new WeakReference<>(mapAnnotation);
		this.mapAnnotationDrawableIconProperties = mapAnnotationDrawableIconProperties;
	}

	@Override
	protected void onSuccess(final Bitmap result) {
		final MapAnnotation mapAnnotation = mapAnnotationWeakReference.get();
		if (mapAnnotation == null) {
			return;
		}

		// The generator combines the drawable icon properties with the fetched bitmap before it is
		// turned into a map descriptor.
		mapAnnotation.setIcon(BitmapDescriptorFactory.fromBitmap(
				MapAnnotationDrawableIconGenerator.INSTANCE.generateIcon(mapAnnotationDrawableIconProperties, result)
		));
	}

	@Override
	protected void onFailure() {
		// TODO: What to do when the image fetch fails?
	}

	@Override
	protected void onCancelled() {
	}
}
