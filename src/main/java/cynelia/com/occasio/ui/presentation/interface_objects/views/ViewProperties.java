/*
 * Reads the styling shared by view objects from their definition, under keys such as
 * background_color, mask_mode and stroke_width, and wires it onto the Android view a subclass
 * creates. The constructor builds one Property per key against the parent variable scope and
 * registers them all with the base class. init then calls the abstract initView and, when that
 * returns a view, installs four appliers on it. They handle mask, shadow and stroke combined into
 * one OccasioCompat, the background image or colour, visibility, and the accessibility label. Each
 * applier reads values through the updatables it is handed and treats a null from getOptionalValue
 * as unset.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

import cynelia.com.occasio.io.property.AbstractApplier;
import cynelia.com.occasio.io.property.ApplierContainer;
import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.types.data.individual.Bool;
import cynelia.com.occasio.io.types.data.individual.Colour;
import cynelia.com.occasio.io.types.data.individual.Enumeration;
import cynelia.com.occasio.io.types.data.individual.Text;
import cynelia.com.occasio.io.types.data.individual.image.ImageDataType;
import cynelia.com.occasio.io.types.data.ui.MaskMode;
import cynelia.com.occasio.loaders.Request;
import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.interface_objects.IObjectProperties;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask.CornerRadiusMask;
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask.EllipseMask;
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask.Mask;
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask.OccasioCompat;
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask.StadiumMask;
import imagesets.ImageSet;
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.shadow.Shadow;
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.stroke.Stroke;
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.utils.DimensionUtils;
import cynelia.com.occasio.variables_scope.VariableScope;

import appliers.ApplierHost;

/**
 * O must be both a View and an IOccasioCompatible, so the appliers can call Android view setters
 * and setOccasioCompat on the same object.
 */
public abstract class ViewProperties<O extends View & IOccasioCompatible<?>> extends IOccasioCompatibleProperties<O> {
  private final Property<Colour> mBackgroundColorProperty;
  private final Property<ImageDataType> mBackgroundImageProperty;
  private final Property<Bool> mBackgroundBlur;
  private final Property<MaskMode> mMaskMode;
  private final Property<cynelia.com.occasio.io.types.data.individual.Number> mTopLeadingCornerRadius;
  private final Property<cynelia.com.occasio.io.types.data.individual.Number> mTopTrailingCornerRadius;
  private final Property<cynelia.com.occasio.io.types.data.individual.Number> mBottomLeadingCornerRadius;
  private final Property<cynelia.com.occasio.io.types.data.individual.Number> mBottomTrailingCornerRadius;
  private final Property<Colour> mShadowColour;
  private final Property<cynelia.com.occasio.io.types.data.individual.Number> mShadowHorizontalOffset;
  private final Property<cynelia.com.occasio.io.types.data.individual.Number> mShadowVerticalOffset;
  private final Property<cynelia.com.occasio.io.types.data.individual.Number> mShadowRadius;
  private final Property<Colour> mStrokeColor;
  private final Property<cynelia.com.occasio.io.types.data.individual.Number> mStrokeWidth;
  private final Property<cynelia.com.occasio.io.types.data.individual.Number> mStrokeOffset;
  private final Property<Enumeration> mStrokePosition;
  private final Property<Text> mAccessibilityLabel;

  public ViewProperties(ViewObjectDefinition objectDefinition, VariableScope parentVariableScope, ViewContext rootContainer) {
    super(objectDefinition, parentVariableScope, rootContainer);

    mBackgroundColorProperty = new Property<>(Colour.CREATOR, objectDefinition.getProperties(), "background_color", parentVariableScope);
    mBackgroundImageProperty = new Property<>(ImageDataType.CREATOR, objectDefinition.getProperties(), "background_image", parentVariableScope);
    mBackgroundBlur = new Property<>(Bool.CREATOR, objectDefinition.getProperties(), "background_blur", parentVariableScope);
    mMaskMode = new Property<>(MaskMode.CREATOR, objectDefinition.getProperties(), "mask_mode", parentVariableScope);
    mTopLeadingCornerRadius = new Property<>(cynelia.com.occasio.io.types.data.individual.Number.CREATOR, objectDefinition.getProperties(), "top_leading_corner_radius", parentVariableScope);
    mTopTrailingCornerRadius = new Property<>(cynelia.com.occasio.io.types.data.individual.Number.CREATOR, objectDefinition.getProperties(), "top_trailing_corner_radius", parentVariableScope);
    mBottomLeadingCornerRadius = new Property<>(cynelia.com.occasio.io.types.data.individual.Number.CREATOR, objectDefinition.getProperties(), "bottom_leading_corner_radius", parentVariableScope);
    mBottomTrailingCornerRadius = new Property<>(cynelia.com.occasio.io.types.data.individual.Number.CREATOR, objectDefinition.getProperties(), "bottom_trailing_corner_radius", parentVariableScope);
    mShadowColour = new Property<>(Colour.CREATOR, objectDefinition.getProperties(), "shadow_color", parentVariableScope);
    mShadowHorizontalOffset = new Property<>(cynelia.com.occasio.io.types.data.individual.Number.CREATOR, objectDefinition.getProperties(), "shadow_horizontal_offset", parentVariableScope);
    mShadowVerticalOffset = new Property<>(cynelia.com.occasio.io.types.data.individual.Number.CREATOR, objectDefinition.getProperties(), "shadow_vertical_offset", parentVariableScope);
    mShadowRadius = new Property<>(cynelia.com.occasio.io.types.data.individual.Number.CREATOR, objectDefinition.getProperties(), "shadow_radius", parentVariableScope);
    mStrokeColor = new Property<>(Colour.CREATOR, objectDefinition.getProperties(), "stroke_color", parentVariableScope);
    mStrokeWidth = new Property<>(cynelia.com.occasio.io.types.data.individual.Number.CREATOR, objectDefinition.getProperties(), "stroke_width", parentVariableScope);
    mStrokeOffset = new Property<>(cynelia.com.occasio.io.types.data.individual.Number.CREATOR, objectDefinition.getProperties(), "stroke_offset", parentVariableScope);
    mStrokePosition = new Property<>(Enumeration.CREATOR, objectDefinition.getProperties(), "stroke_position", parentVariableScope);
    mAccessibilityLabel = new Property<>(Text.CREATOR, objectDefinition.getProperties(), "accessibility_label", parentVariableScope);

    // All seventeen property fields are registered with the base class here.
    register(
      mBackgroundColorProperty,
      mBackgroundImageProperty,
      mBackgroundBlur,
      mMaskMode,
      mTopLeadingCornerRadius,
      mTopTrailingCornerRadius,
      mBottomLeadingCornerRadius,
      mBottomTrailingCornerRadius,
      mShadowColour,
      mShadowHorizontalOffset,
      mShadowVerticalOffset,
      mShadowRadius,
      mStrokeColor,
      mStrokePosition,
      mStrokeOffset,
      mStrokeWidth,
      mAccessibilityLabel);
  }

  @Override
  public final O init(final Parent parent, IObjectProperties replaces) {
    // -1 marks no template parent. Only a replaced object with a real id passes it on, and this
    // happens before initView, so the subclass builds its view with the id already set.
    if (replaces != null && replaces.getTemplateParentId() != -1) {
      setTemplateParentId(replaces.getTemplateParentId());
    }
    final O initView = initView(parent);

    // A null view gets no appliers and is returned as null.
    if (initView != null) {
      // IOccasioCompatible extends ApplierHost, so O's bound guarantees this cast succeeds.
      ApplierHost applierHost = (ApplierHost) initView;

      applierHost.apply(new AbstractApplier() {
        @Override
        public void apply(ApplierContainer container, IUpdatables updatables) {

          // mask stays null when no mode is set or the mode matches none of the three cases below,
          // and null is then passed as the mask.
          Mask mask = null;
          MaskMode maskMode = mMaskMode.getOptionalValue(updatables);
          if (maskMode != null) {

            switch (maskMode) {

              case CornerRadius:
                // Each unset corner becomes 0, and a set corner goes through
                // DimensionUtils.toPixels, so a radius of 8 reaches the mask as toPixels(8f).
                mask = new CornerRadiusMask(
                  nullCheckedFloat(mTopLeadingCornerRadius, updatables),
                  nullCheckedFloat(mTopTrailingCornerRadius, updatables),
                  nullCheckedFloat(mBottomLeadingCornerRadius, updatables),
                  nullCheckedFloat(mBottomTrailingCornerRadius, updatables));
                break;
              case Ellipse:
                mask = new EllipseMask();
                break;
              case Stadium:
                mask = new StadiumMask();
                break;
            }
          }

          Shadow shadow = null;

          // A shadow exists only when its colour is set. Offsets and radius default to 0 and are
          // taken with intValue(), without the pixel conversion the corner radii get.
          Colour shadowColour = mShadowColour.getOptionalValue(updatables);
          if (shadowColour != null) {
            int colour;
            colour = shadowColour.getColor();
            int dx = 0;
            if (mShadowHorizontalOffset.getOptionalValue(updatables) != null) {
              dx = mShadowHorizontalOffset.getOptionalValue(updatables).intValue();
            }
            int dy = 0;
            if (mShadowVerticalOffset.getOptionalValue(updatables) != null) {
              dy = mShadowVerticalOffset.getOptionalValue(updatables).intValue();
            }
            int radius = 0;
            if (mShadowRadius.getOptionalValue(updatables) != null) {
              radius = mShadowRadius.getOptionalValue(updatables).intValue();
            }
            shadow = new Shadow(dx, dy, radius, colour);
          }

          Stroke stroke = null;
          int colour = 0;
          int width = 0;
          int offset = 0;
          // The stroke position is read whether or not a stroke colour exists, so OccasioCompat
          // can receive a position together with a null stroke.
          String strokePosition = null;
          Colour strokeColour = mStrokeColor.getOptionalValue(updatables);

          if (mStrokePosition.getOptionalValue(updatables) != null) {
            strokePosition = mStrokePosition.getOptionalValue(updatables).getValue();
          }

          // Without a stroke colour there is no Stroke at all, even if width or offset are set;
          // with one, a missing width or offset becomes 0.
          if (strokeColour != null) {
            colour = strokeColour.getColor();

            if (mStrokeWidth.getOptionalValue(updatables) != null) {
              width = mStrokeWidth.getOptionalValue(updatables).intValue();
            }

            if (mStrokeOffset.getOptionalValue(updatables) != null) {
              offset = mStrokeOffset.getOptionalValue(updatables).intValue();
            }

            stroke = new Stroke(colour, width, offset);
          }
          ((IOccasioCompatible) initView).setOccasioCompat(new OccasioCompat(mask, shadow, stroke, strokePosition));
        }
      });

      applierHost.apply(new AbstractApplier() {
        @Override
        public void apply(ApplierContainer container, IUpdatables updatables) {
          // The background image takes precedence over the colour. When both are set, the colour
          // is applied to the loaded drawable as an ADD colour filter rather than as the plain
          // background.
          // A media image whose item is not available yet has no image set and counts as absent.
          ImageSet backgroundImageSet = mBackgroundImageProperty.getOptionalValue(updatables) != null ? mBackgroundImageProperty.getOptionalValue(updatables).getImageSet(updatables) : null;
          // Loading completes through a callback. Cancellation and failure do nothing, so the view
          // keeps whatever background it already had.
          if (backgroundImageSet != null) {
            backgroundImageSet
              .load(null, parent.getContext().getResources(), new Request.Callback<Drawable>() {
              @Override
              protected void onCancelled() {

              }

              @Override
              public void onFailure() {

              }

              @Override
              public void onSuccess(Drawable result) {
                // The colour is read again when the load completes, with this run's updatables.
                // PorterDuff ADD sums source and destination channels, clamped at the maximum, so
                // it brightens the image rather than replacing it.
                if (result != null && mBackgroundColorProperty.getOptionalValue(updatables) != null)
                  result.setColorFilter(mBackgroundColorProperty.getOptionalValue(updatables).getColor(), PorterDuff.Mode.ADD);
                // A null drawable from a successful load is still set, which clears the
                // background.
                initView.setBackground(result);
              }
            });
          } else if (mBackgroundColorProperty.getOptionalValue(updatables) != null) {
            initView.setBackgroundColor(mBackgroundColorProperty.getOptionalValue(updatables).getColor());
          }
        }
      });

      applierHost.apply(new AbstractApplier() {
        @Override
        public void apply(ApplierContainer container, IUpdatables updatables) {
          // Hidden means GONE, so the view also gives up its layout space. The early return
          // compares the wanted state with whether the view is VISIBLE. A view made INVISIBLE
          // elsewhere is left as it is when it should be hidden, and is set VISIBLE when it should
          // show.
          boolean visibility = Property.isTrueOrAbsent(ViewProperties.this.getVisible(), updatables);
          if (visibility == (initView.getVisibility() == View.VISIBLE)) return; //no change!

          if (visibility) {
            initView.setVisibility(View.VISIBLE);

          } else {
            initView.setVisibility(View.GONE);
          }
        }
      });

      applierHost.apply((container, updatables) -> {
        Text accessibilityLabelValue = mAccessibilityLabel.getOptionalValue(updatables);
        // An unset label returns early and leaves any previous content description in place rather
        // than clearing it.
        if (accessibilityLabelValue == null) return;
        initView.setContentDescription(accessibilityLabelValue.getValue());
      });
    }

    return initView;
  }

  /**
   * Creates the concrete Android view for the given parent; returning null makes init skip every
   * applier.
   */
  public abstract O initView(Parent parent);

  /**
   * Unset gives 0 with no conversion, and a set value is converted to pixels; only the
   * corner-radius mask uses this.
   */
  private static float nullCheckedFloat(Property<cynelia.com.occasio.io.types.data.individual.Number> property, IUpdatables updatables) {
    cynelia.com.occasio.io.types.data.individual.Number value = property.getOptionalValue(updatables);
    if (value == null) return 0;
    return DimensionUtils.toPixels(value.floatValue());
  }

  public enum Direction {
    Horizontal, Vertical
  }
}
