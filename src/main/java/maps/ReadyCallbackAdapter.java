/*
 * Forwards the internal My Location button click callback to a
 * MapController.OnMyLocationButtonClickListener and returns that listener's boolean unchanged;
 * MapController installs it.
 */
package maps;

import mapsinternal.MyLocationButtonClickCallback;

final class ReadyCallbackAdapter extends MyLocationButtonClickCallback {
    private final MapController.OnMyLocationButtonClickListener callback;

    ReadyCallbackAdapter(MapController controller, MapController.OnMyLocationButtonClickListener callback) {
        this.callback = callback;
    }

    @Override
    public final boolean onMyLocationButtonClick() {
        return callback.onMyLocationButtonClick();
    }
}
