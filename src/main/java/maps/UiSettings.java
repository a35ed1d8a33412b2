package maps;

import android.os.RemoteException;

import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.RuntimeRemoteException;

/**
 * Settings for the user interface of a MapController. To obtain this interface, call {@link
 * MapController#getUiSettings()}.
 */
public final class UiSettings {

    private final IUiSettingsDelegate delegate;

    /** Creates a new UiSettings object. */
    UiSettings(IUiSettingsDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Sets whether zoom controls (+/- buttons) are enabled or disabled.
     */
    public final void setZoomControlsEnabled(boolean enabled) {
        try {
            delegate.setZoomControlsEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * Sets whether scrolling gestures are enabled or disabled.
     */
    public final void setScrollGesturesEnabled(boolean enabled) {
        try {
            delegate.setScrollGesturesEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * Sets whether tilt gestures are enabled or disabled.
     */
    public final void setTiltGesturesEnabled(boolean enabled) {
        try {
            delegate.setTiltGesturesEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * Sets whether rotate gestures are enabled or disabled.
     */
    public final void setRotateGesturesEnabled(boolean enabled) {
        try {
            delegate.setRotateGesturesEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * Sets whether the map toolbar is enabled.
     */
    public final void setMapToolbarEnabled(boolean enabled) {
        try {
            delegate.setMapToolbarEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

}
