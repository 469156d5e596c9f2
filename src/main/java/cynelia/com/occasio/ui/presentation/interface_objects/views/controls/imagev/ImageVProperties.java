/*
 * Reads a view definition's image, crop_to_fill, fill_obscured, color_overlay and grayscale
 * entries into typed properties, each resolved against the given variable scope. initBaseView then
 * builds one ImageV and attaches appliers that push those values onto it. SingleApplier callbacks
 * get one property value, which is null when absent. AbstractApplier callbacks read several
 * properties through getOptionalValue with the updatables they receive. Every applier closes over
 * the same ImageV instance created at the start of initBaseView.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.imagev;

import cynelia.com.occasio.io.property.AbstractApplier;
import cynelia.com.occasio.io.property.ApplierContainer;
import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.property.SingleApplier;
import cynelia.com.occasio.io.types.data.individual.Bool;
import cynelia.com.occasio.io.types.data.individual.Colour;
import cynelia.com.occasio.io.types.data.individual.image.ImageDataType;
import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.ui.presentation.interface_objects.views.base_views.BaseViewV2Properties;
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.variables_scope.VariableScope;

public class ImageVProperties extends BaseViewV2Properties<ImageV> {

    public final Property<ImageDataType> mImage;
    private final Property<Bool> mCropToFill;
    private final Property<Bool> mFillObscured;
    private final Property<Colour> mColorOverlay;
    private final Property<Bool> mGrayscale;

    public ImageVProperties(ViewObjectDefinition viewObjectDefinition,
                            VariableScope variableScope,
                            ViewContext viewContext) {
        super(viewObjectDefinition, variableScope, viewContext);

        mImage = new Property<>(ImageDataType.CREATOR, viewObjectDefinition.getProperties(), "image", variableScope);
        mCropToFill = new Property<>(Bool.CREATOR, viewObjectDefinition.getProperties(), "crop_to_fill", variableScope);
        mFillObscured = new Property<>(Bool.CREATOR, viewObjectDefinition.getProperties(), "fill_obscured", variableScope);
        mColorOverlay = new Property<>(Colour.CREATOR, viewObjectDefinition.getProperties(), "color_overlay", variableScope);
        mGrayscale = new Property<>(Bool.CREATOR, viewObjectDefinition.getProperties(), "grayscale", variableScope);

        register(mImage, mCropToFill, mColorOverlay, mGrayscale);
    }

    @Override
    public ImageV initBaseView(Parent parent) {
        ImageV imageV = new ImageV(parent, this);
        // A missing crop_to_fill value counts as false, so cropping is on only when the property
        // is present and true.
        imageV.apply(mCropToFill, new SingleApplier<Bool>() {
            @Override
            public void apply(Bool cropToFill) {
                imageV.setCropToFill(cropToFill != null && cropToFill.getValue());
            }
        });
        // The previous image is cleared before every rebind, so when the image property becomes
        // absent the view is left empty rather than still showing the old picture.
        imageV.apply(new AbstractApplier() {
            @Override
            public void apply(ApplierContainer container, IUpdatables updatables) {
                ImageDataType image = mImage.getOptionalValue(updatables);
                imageV.clearImage();
                if (image != null) {
                    imageV.bindImage(image, updatables);
                }
            }
        });
        // Overlay colour and grayscale are read in one applier because applyColourOverlays takes
        // both at once; an absent colour is passed as null, e.g. grayscale true with no colour
        // gives applyColourOverlays(null, true).
        imageV.apply((container, updatables) -> {
            Colour colourOverlay = mColorOverlay.getOptionalValue(updatables);
            Bool grayscale = mGrayscale.getOptionalValue(updatables);
            imageV.applyColourOverlays(colourOverlay != null ? colourOverlay.getColor() : null,
                                        grayscale != null ? grayscale.getValue() : false); //grayscale defaults to false
        });
        return imageV;
    }
}
