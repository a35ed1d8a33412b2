package maps;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.model.RuntimeRemoteException;

public final class CameraUpdateFactory {

    private static ICameraUpdateFactoryDelegate factory;


    /**
     * Returns a CameraUpdate that moves the camera to target a specified CameraPosition.
     */
    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        try{
            return new CameraUpdate(requireFactory().newCameraPosition(cameraPosition));
        }catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * Returns a CameraUpdate that moves the center of the screen to a latitude/longitude specified by
     * a LatLng object.
     */
    public static CameraUpdate newLatLng(LatLng latLng) {
        try{
            return new CameraUpdate(requireFactory().newLatLng(latLng));
        }catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public static void initialize(ICameraUpdateFactoryDelegate factory) {
        CameraUpdateFactory.factory = Preconditions.checkNotNull(factory);

    }

    private static ICameraUpdateFactoryDelegate requireFactory() {
        return Preconditions.checkNotNull(
                factory, "CameraUpdateFactory is not initialized");
    }

}
