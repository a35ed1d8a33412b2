package maps;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import mapsimpl.MarkerDelegate;
import mapsinternal.MapDelegate;
import mapsmodel.Marker;
import mapsmodel.MarkerOptions;
import mapsmodel.RuntimeRemoteException;

public final class MapController{

    private final MapDelegate delegate;

    public MapController(MapDelegate delegate){
        this.delegate = Preconditions.checkNotNull(delegate);
    }

    private UiSettings uiSettings;
    /**
     * Handles a click event on a map
     *
     * @see #setOnMapClickListener
     */
    public interface OnMapClickListener {

        void onMapClick(LatLng latLng);
    }

    /**
     * Handles a long click event on a map
     *
     * @see #setOnMapLongClickListener
     */
    public interface  OnMapLongClickListener{

        void onMapLongClick(LatLng latLng);
    }

    /**
     * Handles the My Location button clicked event on the map.
     */
    public interface OnMyLocationButtonClickListener {

        /**
         * Handles the My Location button clicked event.
         *
         * <p>See {@link #setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener)} to learn
         * when this call will be made.
         */
        boolean onMyLocationButtonClick();
    }


    /**
     * Adds a marker to this map.
     *
     * @param options a set of marker options.
     * @return the newly added marker, or null if the marker could not be added.
     */
    public final Marker addMarker(MarkerOptions options) {
        try{
            MarkerDelegate marker = delegate.addMarker(options);
            return marker != null ? new Marker(marker) : null;
        }catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * Moves the map according to the update.
     *
     * <p>See the {@link CameraUpdateFactory} class for a set of updates.
     *
     * @param update The change that should be applied to the camera.
     * @see #animateCamera(CameraUpdate)
     */
    public final void moveCamera(CameraUpdate update) {
        try {
            delegate.moveCamera(update.getDelegate());
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * Returns the position of the camera.
     *
     * @return The current position of the Camera.
     */
    public final CameraPosition getCameraPosition(){
        try {
            return delegate.getCameraPosition();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * Returns the user interface settings for the map.
     */
    public final UiSettings getUiSettings(){
        try {
           if(uiSettings == null)
               uiSettings = new UiSettings(delegate.getUiSettings());
           return uiSettings;

        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * Returns if indoor maps are enabled.
     */
    public final boolean isIndoorEnabled(){
        try {
            return delegate.isIndoorEnabled();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }


    /**
     * Moves the map according to the update with an animated transition.
     *
     * <p>See the {@link CameraUpdateFactory} class for a set of updates.
     *
     * @see #moveCamera(CameraUpdate)
     */
    public final void animateCamera(CameraUpdate update) {
        try {
            delegate.animateCamera(update.getDelegate());
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * Enables or disables the my-location layer.
     */
    public final void setMyLocationEnabled(boolean enabled){
        try {
            delegate.setMyLocationEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * Sets a callback for click events.
     */
    public final void setOnMapClickListener(OnMapClickListener listener) {
        try {
            if (listener == null) {
                delegate.setOnMapClickListener(null);
            } else {
                delegate.setOnMapClickListener(new MapClickAdapter( this, listener));
            }
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /** Sets a callback for long click events. */
    public final void setOnMapLongClickListener(OnMapLongClickListener listener) {
        try {
            if (listener == null) {
                delegate.setOnMapLongClickListener(null);
            } else {
                delegate.setOnMapLongClickListener(new MapLongClickAdapter(this, listener));
            }
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * Sets a callback for when the My Location button is clicked.
     */

    public final void setOnMyLocationButtonClickListener(MapController.OnMyLocationButtonClickListener listener) {
        try {
            if (listener == null) {
                delegate.setOnMyLocationButtonClickListener(null);
            } else {
                delegate.setOnMyLocationButtonClickListener(new ReadyCallbackAdapter(this, listener));
            }
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

}
