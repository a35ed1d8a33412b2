/*
 * Forwards each internal map-click callback to a MapController.OnMapClickListener with the LatLng
 * unchanged; MapController installs it from setOnMapClickListener.
 */
package maps;

import com.google.android.gms.maps.model.LatLng;

import mapsinternal.MapClickCallback;

final class MapClickAdapter extends MapClickCallback {
    private final MapController.OnMapClickListener callback;

    MapClickAdapter(MapController controller, MapController.OnMapClickListener callback) {
        this.callback = callback;
    }

    @Override
    public final void onMapClick(LatLng latLng) {
        callback.onMapClick(latLng);
    }
}
