package maps;

import com.google.android.gms.common.internal.Preconditions;

import dynamic.ObjectWrapper;

/**
 * Defines the camera movement applied to a map.
 *
 * @see MapController#moveCamera
 * @see MapController#animateCamera
 */
public final class CameraUpdate {
    private final ObjectWrapper delegate;


    CameraUpdate(ObjectWrapper delegate) {
        this.delegate = Preconditions.checkNotNull(delegate);
    }

    public final ObjectWrapper getDelegate() {
        return delegate;
    }

}
