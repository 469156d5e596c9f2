/*
 * Glues the image widget to ImageVProperties; the constructor is package-private, so
 * ImageVProperties.initBaseView creates it and passes itself as the properties.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.imagev;

import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.OccasioCustomImageView;

public class ImageV extends OccasioCustomImageView<ImageVProperties> {
    private static final String TAG = "ImageV";

    ImageV(Parent parent, ImageVProperties properties) {
        super(parent, properties);
    }
}
