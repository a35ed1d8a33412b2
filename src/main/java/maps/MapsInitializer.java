/*
 * Wires the maps factories once per process. It loads a Creator for the context and hands its
 * camera-update and bitmap-descriptor delegates to the static factories, which CameraUpdateFactory
 * needs before any update can be built. The method is synchronized, so concurrent callers cannot
 * wire the factories twice.
 */
package maps;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;

import gmscommon.GooglePlayServicesNotAvailableException;
import mapsinternal.Creator;
import mapsinternal.CreatorLoader;
import mapsmodel.BitmapDescriptorFactory;
import mapsmodel.RuntimeRemoteException;

public final class MapsInitializer {
    private static boolean initialized = false;


    /**
     * Initializes the Maps API.
     *
     * @return 0 on success, otherwise the error code of the failed lookup
     */
    public static synchronized int initialize(Context context) {
        Preconditions.checkNotNull(context, "Context is null");

        if (initialized) return 0;

        Creator provider;

        try {
            provider = CreatorLoader.getCreator(context);
        } catch (GooglePlayServicesNotAvailableException e) {
            // The flag stays false here and after a RemoteException, so a later call tries the
            // lookup again.
            return e.errorCode;
        }

        try {

            CameraUpdateFactory.initialize(
                    provider.getCameraUpdateFactory());

            BitmapDescriptorFactory.initialize(provider.getBitmapDescriptorFactory());

        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        initialized = true;

        return 0;
    }
}
