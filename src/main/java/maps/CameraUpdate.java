package maps;

import com.google.android.gms.common.internal.Preconditions;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Defines the camera movement applied to a map.
 *
 * @see MapController#moveCamera
 * @see MapController#animateCamera
 */
public final class CameraUpdate {
    private final IObjectWrapper delegate;


    CameraUpdate(IObjectWrapper delegate) {
        this.delegate = Preconditions.checkNotNull(delegate);
    }

    public final IObjectWrapper getDelegate() {
        return delegate;
    }

}
