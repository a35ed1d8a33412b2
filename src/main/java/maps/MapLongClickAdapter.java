/*
 * Forwards each internal map long-click callback to a MapController.OnMapLongClickListener with
 * the LatLng unchanged; MapController installs it from setOnMapLongClickListener.
 */
package maps;

import com.google.android.gms.maps.model.LatLng;

import mapsinternal.MapLongClickCallback;

final class MapLongClickAdapter extends MapLongClickCallback {
    private final MapController.OnMapLongClickListener callback;

    MapLongClickAdapter(MapController controller, MapController.OnMapLongClickListener callback) {
        this.callback = callback;
    }

    @Override
    public final void onMapLongClick(LatLng latLng) {
        callback.onMapLongClick(latLng);
    }
}
