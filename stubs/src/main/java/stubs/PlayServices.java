/*
 * Stand-in for Google Play services (stubs/), which can't run under Robolectric. Robolectric shadows,
 * registered in src/test/resources/robolectric.properties, so that the app's own code runs:
 *  - location: GoogleApiClient.Builder builds a client that connects at once; LocationServices'
 *    FusedLocationApi (getLastLocation, requestLocationUpdates, removeLocationUpdates),
 *    getFusedLocationProviderClient (getCurrentLocation) and getSettingsClient (checkLocationSettings)
 *    are answered by the device's LocationManager (Robolectric's ShadowLocationManager is the device:
 *    a test sets its providers and fixes);
 *  - the geocoder (android.location.Geocoder): finds places of a small list of its own by words of
 *    their name or address, and the nearest one to a point;
 *  - the map renderer (SupportMapFragment, GoogleMap, Marker, UiSettings, CameraUpdateFactory): a
 *    plain view that draws the markers, turns a tap or a long press into the map point under it
 *    (Web Mercator around the camera's target and zoom) and shows a "My location" button.
 * Only the members the app calls; any other member of these interfaces throws.
 */
package stubs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

public class PlayServices {

    /** An interface of Play services answered by the handler's method of the same name and parameters. */
    static <T> T proxy(Class<T> type, Object handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, called, args) -> {
            for (Method own : handler.getClass().getDeclaredMethods())
                if (own.getName().equals(called.getName()) && Arrays.equals(own.getParameterTypes(), called.getParameterTypes())) {
                    try {
                        own.setAccessible(true);
                        return own.invoke(handler, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
            throw new UnsupportedOperationException(type.getSimpleName() + "." + called.getName() + " is not in the Play services stand-in");
        }));
    }

    static LocationManager device() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    // ---- location ----

    /** The fused provider over the device's providers: high accuracy asks GPS, the rest the network if it is on. */
    static class FusedLocation {
        private final Map<LocationListener, android.location.LocationListener> listening = new HashMap<>();

        static String provider(int priority) {
            // Only one device provider is asked, so high accuracy goes to GPS even when GPS is
            // off, where Play services' fused provider combines GPS, Wi-Fi and cell signals to
            // answer any priority.
            return priority != LocationRequest.PRIORITY_HIGH_ACCURACY && device().isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        }

        /** The newest fix of the device's enabled providers, or null. */
        Location getLastLocation(GoogleApiClient client) {
            // The client is not read, so a fix comes back even before connect() has run, where
            // Play services requires the client to be connected at the time of this call.
            Location best = null;
            for (String provider : device().getProviders(true)) {
                Location fix = device().getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime()))
                    best = fix;
            }
            return best;
        }

        PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            android.location.LocationListener forward = listener::onLocationChanged;
            listening.put(listener, forward);
            // Only the priority and the interval reach the device. The request's fastest interval,
            // smallest displacement and number of updates are not read, and success is returned
            // even for a client that has not connected, which Play services does not allow.
            device().requestLocationUpdates(provider(request.getPriority()), request.getInterval(), 0f, forward, Looper.getMainLooper());
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener forward = listening.remove(listener);
            if (forward != null)
                device().removeUpdates(forward);
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        /** One fresh fix of the provider for the priority; null when it is off or the token is cancelled. */
        Task<Location> getCurrentLocation(int priority, CancellationToken token) {
            TaskCompletionSource<Location> result = new TaskCompletionSource<>();
            CancellationSignal signal = new CancellationSignal();
            if (token != null)
                token.onCanceledRequested(signal::cancel);
            device().getCurrentLocation(provider(priority), signal, new Handler(Looper.getMainLooper())::post, result::trySetResult);
            return result.getTask();
        }

        /** Met when the device's location is on with GPS or the network provider; otherwise resolvable in Settings. */
        Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
            boolean gps = device().isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network = device().isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // The request is not read, so what it asks for (such as high accuracy needing GPS)
            // never changes the answer. Play services instead checks the device's settings against
            // the location requests it holds.
            if (device().isLocationEnabled() && (gps || network))
                return Tasks.forResult(new LocationSettingsResponse(new LocationSettingsResult(Status.RESULT_SUCCESS,
                        new LocationSettingsStates(gps, network, false, true, true, false))));
            Context context = RuntimeEnvironment.getApplication();
            PendingIntent settings = PendingIntent.getActivity(context, 0, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
            return Tasks.forException(new ResolvableApiException(new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location is off", settings)));
        }
    }

    static final FusedLocation FUSED = new FusedLocation();

    @Implements(LocationServices.class)
    public static class ShadowLocationServices {
        @Implementation
        protected static void __staticInitializer__() {
            Shadow.directInitialize(LocationServices.class);
            ReflectionHelpers.setStaticField(LocationServices.class, "FusedLocationApi", proxy(FusedLocationProviderApi.class, FUSED));
        }

        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(android.app.Activity activity) {
            return proxy(FusedLocationProviderClient.class, FUSED);
        }

        @Implementation
        protected static SettingsClient getSettingsClient(Context context) {
            return proxy(SettingsClient.class, FUSED);
        }
    }

    @Implements(GoogleApiClient.Builder.class)
    public static class ShadowApiClientBuilder {
        @RealObject
        private GoogleApiClient.Builder real;
        private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();

        @Implementation
        protected GoogleApiClient.Builder enableAutoManage(FragmentActivity activity, GoogleApiClient.OnConnectionFailedListener listener) {
            // Auto-manage is dropped along with its failure listener. Play services would connect
            // the client in the activity's onStart and disconnect it in onStop, so here only the
            // app's own connect() call connects it.
            return real;
        }

        @Implementation
        protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks callback) {
            callbacks.add(callback);
            return real;
        }

        @Implementation
        protected GoogleApiClient.Builder addApi(Api api) {
            return real;
        }

        @Implementation
        protected GoogleApiClient build() {
            return new ApiClient(callbacks);
        }
    }

    /** A client that connects (on the main thread, as Play services answers) as soon as it is asked. */
    static class ApiClient extends GoogleApiClient {
        private final List<ConnectionCallbacks> callbacks;
        private boolean connected;

        ApiClient(List<ConnectionCallbacks> callbacks) {
            this.callbacks = new ArrayList<>(callbacks);
        }

        @Override
        public void connect() {
            // Each call posts another connection that never fails and runs every callback again
            // with a null Bundle, where Play services does nothing when the client is already
            // connected or connecting. A disconnect() made before the post runs is undone when it
            // runs.
            onMain(() -> {
                connected = true;
                for (ConnectionCallbacks callback : callbacks)
                    callback.onConnected(null);
            });
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        // The app calls none of the rest.
        private static UnsupportedOperationException unused() {
            return new UnsupportedOperationException("not in the Play services stand-in");
        }

        @Override public ConnectionResult blockingConnect() { throw unused(); }
        @Override public ConnectionResult blockingConnect(long time, TimeUnit unit) { throw unused(); }
        @Override public ConnectionResult getConnectionResult(Api<?> api) { throw unused(); }
        @Override public PendingResult<Status> clearDefaultAccountAndReconnect() { throw unused(); }
        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { throw unused(); }
        @Override public void reconnect() { throw unused(); }
        @Override public void registerConnectionCallbacks(ConnectionCallbacks callback) { throw unused(); }
        @Override public void registerConnectionFailedListener(OnConnectionFailedListener listener) { throw unused(); }
        @Override public void stopAutoManage(FragmentActivity activity) { throw unused(); }
        @Override public void unregisterConnectionCallbacks(ConnectionCallbacks callback) { throw unused(); }
        @Override public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) { throw unused(); }
        @Override public boolean hasConnectedApi(Api<?> api) { throw unused(); }
        @Override public boolean isConnecting() { throw unused(); }
        @Override public boolean isConnectionCallbacksRegistered(ConnectionCallbacks callback) { throw unused(); }
        @Override public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) { throw unused(); }
    }

    // ---- geocoder ----

    /** name, address, latitude, longitude */
    static final String[][] PLACES = {
            {"Seoul City Hall", "110 Sejong-daero, Jung-gu, Seoul", "37.5663", "126.9779"},
            {"Gyeongbokgung Palace", "161 Sajik-ro, Jongno-gu, Seoul", "37.5796", "126.9770"},
            {"Gangnam Station", "396 Gangnam-daero, Gangnam-gu, Seoul", "37.4979", "127.0276"},
            {"Seoul Station", "405 Hangang-daero, Yongsan-gu, Seoul", "37.5547", "126.9707"},
            {"Busan Station", "206 Jungang-daero, Dong-gu, Busan", "35.1151", "129.0422"},
            {"Incheon International Airport", "272 Gonghang-ro, Jung-gu, Incheon", "37.4602", "126.4407"},
    };

    static Address address(String[] place) {
        Address address = new Address(Locale.getDefault());
        address.setFeatureName(place[0]);
        address.setAddressLine(0, place[0]);
        address.setAddressLine(1, place[1]);
        address.setLatitude(Double.parseDouble(place[2]));
        address.setLongitude(Double.parseDouble(place[3]));
        return address;
    }

    @Implements(Geocoder.class)
    public static class ShadowPlaceGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * The places holding every word of the name: those whose own name holds them all first, then
         * those matched only through their address.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<>();
            List<String[]> byAddress = new ArrayList<>();
            for (String[] place : PLACES) {
                // Only the six places above can be found, and only by substring. For example,
                // "station seoul" gives Seoul Station through its name, then Gangnam Station
                // through its address, while the platform geocoder searches real places.
                if (holdsEveryWord(place[0], name))
                    found.add(address(place));
                else if (holdsEveryWord(place[0] + " " + place[1], name))
                    byAddress.add(place);
            }
            for (String[] place : byAddress)
                found.add(address(place));
            return found.subList(0, Math.min(max, found.size()));
        }

        private static boolean holdsEveryWord(String text, String name) {
            String lower = text.toLowerCase(Locale.ROOT);
            boolean all = !name.trim().isEmpty();
            for (String word : name.trim().toLowerCase(Locale.ROOT).split("\\s+"))
                all &= lower.contains(word);
            return all;
        }

        /** The place nearest to the point, if one lies within 2 km. */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            String[] nearest = null;
            float best = 2000;
            for (String[] place : PLACES) {
                float[] metres = new float[1];
                Location.distanceBetween(latitude, longitude, Double.parseDouble(place[2]), Double.parseDouble(place[3]), metres);
                // The platform geocoder returns up to max results and rejects a latitude outside
                // -90 to 90. This one gives at most one place and checks no range, and through <=
                // the later place wins on equal distances.
                if (metres[0] <= best) {
                    best = metres[0];
                    nearest = place;
                }
            }
            List<Address> found = new ArrayList<>();
            if (nearest != null && max > 0)
                found.add(address(nearest));
            return found;
        }
    }

    // ---- map renderer ----

    @Implements(SupportMapFragment.class)
    public static class ShadowSupportMapFragment {
        private GoogleMap map;

        private GoogleMap map() {
            if (map == null)
                map = Shadow.newInstanceOf(GoogleMap.class);
            return map;
        }

        @Implementation
        protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new MapSurface(inflater.getContext(), map());
        }

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            onMain(() -> callback.onMapReady(map()));
        }
    }

    @Implements(GoogleMap.class)
    public static class ShadowGoogleMap {
        CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
        boolean myLocationEnabled;
        final UiSettings uiSettings = Shadow.newInstanceOf(UiSettings.class);
        final List<Marker> markers = new ArrayList<>();
        GoogleMap.OnMapClickListener clickListener;
        GoogleMap.OnMapLongClickListener longClickListener;
        GoogleMap.OnMyLocationButtonClickListener myLocationListener;
        View surface;

        void changed() {
            if (surface != null)
                surface.invalidate();
        }

        @Implementation
        protected Marker addMarker(MarkerOptions options) {
            Marker marker = Shadow.newInstanceOf(Marker.class);
            ShadowMarker shadow = Shadow.extract(marker);
            shadow.position = options.getPosition();
            shadow.title = options.getTitle();
            shadow.snippet = options.getSnippet();
            shadow.map = this;
            markers.add(marker);
            changed();
            return marker;
        }

        @Implementation
        protected void moveCamera(CameraUpdate update) {
            ShadowCameraUpdate shadow = Shadow.extract(update);
            camera = shadow.position != null ? shadow.position : new CameraPosition(shadow.target, camera.zoom, camera.tilt, camera.bearing);
            changed();
        }

        /** Moves at once: the stand-in has no animation. */
        @Implementation
        protected void animateCamera(CameraUpdate update) {
            moveCamera(update);
        }

        @Implementation
        protected CameraPosition getCameraPosition() {
            return camera;
        }

        @Implementation
        protected UiSettings getUiSettings() {
            return uiSettings;
        }

        @Implementation
        protected boolean isMyLocationEnabled() {
            return myLocationEnabled;
        }

        @Implementation
        protected void setMyLocationEnabled(boolean enabled) {
            // No location permission is checked and no location dot is drawn, only the button,
            // where Google Maps throws a SecurityException when location permission is missing.
            myLocationEnabled = enabled;
            changed();
        }

        @Implementation
        protected void setOnMapClickListener(GoogleMap.OnMapClickListener listener) {
            clickListener = listener;
        }

        @Implementation
        protected void setOnMapLongClickListener(GoogleMap.OnMapLongClickListener listener) {
            longClickListener = listener;
        }

        @Implementation
        protected void setOnMyLocationButtonClickListener(GoogleMap.OnMyLocationButtonClickListener listener) {
            myLocationListener = listener;
        }
    }

    @Implements(UiSettings.class)
    public static class ShadowUiSettings {
        boolean myLocationButtonEnabled = true;
        boolean gesturesEnabled = true;

        @Implementation
        protected void setMyLocationButtonEnabled(boolean enabled) {
            myLocationButtonEnabled = enabled;
        }

        @Implementation
        protected void setAllGesturesEnabled(boolean enabled) {
            gesturesEnabled = enabled;
        }

        // The stand-in draws no compass, toolbar or zoom controls.
        @Implementation
        protected void setCompassEnabled(boolean enabled) {
        }

        @Implementation
        protected void setMapToolbarEnabled(boolean enabled) {
        }

        @Implementation
        protected void setZoomControlsEnabled(boolean enabled) {
        }
    }

    @Implements(Marker.class)
    public static class ShadowMarker {
        LatLng position;
        String title;
        String snippet;
        boolean infoWindowShown;
        ShadowGoogleMap map;

        @Implementation
        protected void setPosition(LatLng position) {
            this.position = position;
            map.changed();
        }

        @Implementation
        protected void setTitle(String title) {
            this.title = title;
            map.changed();
        }

        @Implementation
        protected void setSnippet(String snippet) {
            this.snippet = snippet;
            map.changed();
        }

        @Implementation
        protected void showInfoWindow() {
            // The flag is never cleared, so several markers can show their titles at once, while
            // Google Maps keeps only one info window open at a time.
            infoWindowShown = true;
            map.changed();
        }
    }

    @Implements(CameraUpdate.class)
    public static class ShadowCameraUpdate {
        CameraPosition position;
        LatLng target;
    }

    @Implements(CameraUpdateFactory.class)
    public static class ShadowCameraUpdateFactory {
        @Implementation
        protected static CameraUpdate newCameraPosition(CameraPosition position) {
            CameraUpdate update = Shadow.newInstanceOf(CameraUpdate.class);
            ((ShadowCameraUpdate) Shadow.extract(update)).position = position;
            return update;
        }

        @Implementation
        protected static CameraUpdate newLatLng(LatLng target) {
            CameraUpdate update = Shadow.newInstanceOf(CameraUpdate.class);
            ((ShadowCameraUpdate) Shadow.extract(update)).target = target;
            return update;
        }
    }

    /** The map's view: a plain surface in Web Mercator around the camera; 256 dp span the world at zoom 0. */
    static class MapSurface extends FrameLayout {
        private final GoogleMap googleMap;
        private final ShadowGoogleMap map;
        private final Button myLocation;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final GestureDetector gestures;

        MapSurface(Context context, GoogleMap googleMap) {
            super(context);
            this.googleMap = googleMap;
            this.map = Shadow.extract(googleMap);
            map.surface = this;
            setWillNotDraw(false);
            setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xE0));
            myLocation = new Button(context);
            myLocation.setText("My location");
            myLocation.setOnClickListener(v -> {
                if (map.myLocationListener == null || !map.myLocationListener.onMyLocationButtonClick()) {
                    Location fix = FUSED.getLastLocation(null);
                    if (fix != null)
                        googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(fix.getLatitude(), fix.getLongitude())));
                }
            });
            addView(myLocation, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    if (map.clickListener != null)
                        map.clickListener.onMapClick(point(e.getX(), e.getY()));
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    if (map.longClickListener != null)
                        map.longClickListener.onMapLongClick(point(e.getX(), e.getY()));
                }
            });
        }

        private double scale() {
            return 256 * Math.pow(2, map.camera.zoom) * getResources().getDisplayMetrics().density;
        }

        /** World pixels {x, y} of a point at the camera's zoom. */
        private double[] world(LatLng p) {
            double sin = Math.sin(Math.toRadians(p.latitude));
            return new double[] {(p.longitude + 180) / 360 * scale(), (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale()};
        }

        /** The map point under view coordinates (x, y). */
        LatLng point(float x, float y) {
            double[] centre = world(map.camera.target);
            double wx = centre[0] + x - getWidth() / 2.0, wy = centre[1] + y - getHeight() / 2.0;
            double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / scale()))));
            return new LatLng(lat, wx / scale() * 360 - 180);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // With all gestures off, taps and long presses stop reaching the click listeners too,
            // where Google Maps still reports map clicks. With gestures on, dragging or pinching
            // never moves the camera here.
            return map.uiSettings != null && ((ShadowUiSettings) Shadow.extract(map.uiSettings)).gesturesEnabled && gestures.onTouchEvent(event);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            ShadowUiSettings ui = Shadow.extract(map.uiSettings);
            myLocation.setVisibility(map.myLocationEnabled && ui.myLocationButtonEnabled ? VISIBLE : GONE);
            double[] centre = world(map.camera.target);
            for (Marker each : map.markers) {
                ShadowMarker marker = Shadow.extract(each);
                double[] at = world(marker.position);
                float x = (float) (at[0] - centre[0] + getWidth() / 2.0), y = (float) (at[1] - centre[1] + getHeight() / 2.0);
                paint.setColor(Color.rgb(0xD0, 0x30, 0x30));
                canvas.drawCircle(x, y, 12 * getResources().getDisplayMetrics().density, paint);
                if (marker.infoWindowShown && marker.title != null) {
                    paint.setColor(Color.BLACK);
                    paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
                    canvas.drawText(marker.title, x, y - 20 * getResources().getDisplayMetrics().density, paint);
                }
            }
        }
    }
}
