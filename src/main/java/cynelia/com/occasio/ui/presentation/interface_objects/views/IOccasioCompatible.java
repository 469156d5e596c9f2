/*
 * Contract for Android views that take part in this framework. Each exposes itself as a View and
 * accepts the compat and architect masks. It also has pre- and post-draw hooks that receive a
 * canvas with left, top, right and bottom bounds. Finally it accepts appliers, either general ones
 * or one tied to a single property.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views;

import android.graphics.Canvas;
import android.view.View;

import cynelia.com.occasio.io.property.AbstractApplier;
import cynelia.com.occasio.io.property.AnyProperty;
import cynelia.com.occasio.io.property.SingleApplier;
import cynelia.com.occasio.ui.presentation.interface_objects.IObject;
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask.IOccasioArchitect;
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask.IOccasioCompat;

import appliers.ApplierHost;

public interface IOccasioCompatible<P extends IOccasioCompatibleProperties> extends ApplierHost, IObject<P> {
  View getAsAndroidView();

  void setOccasioCompat(IOccasioCompat mask);

  void setOccasioArchitect(IOccasioArchitect mask);

  void preDrawFromParent(Canvas canvas, int left, int top, int right, int bottom);

  void postDrawFromParent(Canvas canvas, int left, int top, int right, int bottom);

  @Override
  void apply(AbstractApplier applier);

  <T> void apply(AnyProperty<T> property, SingleApplier<T> singleApplier);
}
