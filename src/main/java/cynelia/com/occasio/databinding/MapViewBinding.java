/*
 * Holds typed references to the child views of the map_view layout, found by id under a given
 * root. inflate adds the layout directly into the parent and binds the parent itself, so the
 * parent becomes rootView. bind looks for each required view in a fixed order and stops at the
 * first one that is missing.
 */
package cynelia.com.occasio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBindings;

import cynelia.com.occasio.R;
import cynelia.com.occasio.ui.presentation.interface_objects.views.map.DirectionInfoTextView;

import com.pelvirel.maplayr.MapView;

public final class MapViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final RelativeLayout controlsContainer;

  @NonNull
  public final DirectionInfoTextView directionsInfoLabel;

  @NonNull
  public final MapView mapView;

  @NonNull
  public final AppCompatImageView myLocationButton;

  @NonNull
  public final AppCompatImageView routeOptionsButton;

  private MapViewBinding(@NonNull View rootView, @NonNull RelativeLayout controlsContainer,
      @NonNull DirectionInfoTextView directionsInfoLabel, @NonNull MapView mapView,
      @NonNull AppCompatImageView myLocationButton, @NonNull AppCompatImageView routeOptionsButton) {
    this.rootView = rootView;
    this.controlsContainer = controlsContainer;
    this.directionsInfoLabel = directionsInfoLabel;
    this.mapView = mapView;
    this.myLocationButton = myLocationButton;
    this.routeOptionsButton = routeOptionsButton;
  }

  @NonNull
  public static MapViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent, which is why parent, not the
    // returned view, is bound next.
    inflater.inflate(R.layout.map_view, parent);
    return MapViewBinding.bind(parent);
  }

  @NonNull
  public static MapViewBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that could not be found
    int id;
    // Each lookup sets id before searching, so breaking out of the labeled block leaves id naming
    // the view that failed; reaching the return means all five were found.
    missingId: {
      id = R.id.controls_container;
      RelativeLayout controlsContainer = ViewBindings.findChildViewById(rootView, id);
      if (controlsContainer == null) {
        break missingId;
      }

      id = R.id.directions_info_label_tv;
      DirectionInfoTextView directionsInfoLabel = ViewBindings.findChildViewById(rootView, id);
      if (directionsInfoLabel == null) {
        break missingId;
      }

      id = R.id.map_view;
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.my_location_button;
      AppCompatImageView myLocationButton = ViewBindings.findChildViewById(rootView, id);
      if (myLocationButton == null) {
        break missingId;
      }

      id = R.id.route_options_button;
      AppCompatImageView routeOptionsButton = ViewBindings.findChildViewById(rootView, id);
      if (routeOptionsButton == null) {
        break missingId;
      }

      return new MapViewBinding(rootView, controlsContainer, directionsInfoLabel, mapView,
          myLocationButton, routeOptionsButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if my_location_button is absent, id is R.id.my_location_button and its resource
    // name appears in the message. Because views are checked in order, only the first missing one
    // is reported.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
