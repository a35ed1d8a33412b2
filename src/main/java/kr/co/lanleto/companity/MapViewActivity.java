/*
 * Lets the user pick a place on a Google map and returns it to the caller as a GeoItem in the
 * result intent. onCreate reads the launch intent's LocationInfo, IsSearchDragDisabled and zoom
 * extras into locationInfo, useCurrentLocation and defaultZoom, then either asks for fine-location
 * permission or connects the Play services client directly. onConnected requests the map
 * asynchronously, and onMapReady places any preset marker and wires the search controls. Searches,
 * long presses and the my-location button all go through updateLocation, which keeps the single
 * marker and locationInfo in step. The OK button, wired in connectApiClient, returns locationInfo
 * only when it is not (0, 0).
 */
package kr.co.lanleto.companity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import dialog.MessageBox;
import app.image.GeoItem;
import app.image.MapPlace;
import util.KeyboardUtil;
import kr.co.lanleto.everwork.R;

/**
 * Google Maps Activity for opening Google Maps with existing marker position or not
 */
public class MapViewActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMapClickListener, LocationListener, GoogleMap.OnMapLongClickListener {

    private static final String TAG = MapViewActivity.class.getSimpleName();
    private GoogleMap map;
    /**
     * True when the IsSearchDragDisabled extra is set; the search controls are then disabled and
     * the long-press and my-location button handlers are not registered, so the given place is
     * only shown.
     */
    private boolean searchDragDisabled;
    private SharedPreferences prefs;
    /**
     * Restored from saved instance state in onCreate; when non-null, moveToCurrentLocation
     * restores it in preference to the device location.
     */
    private CameraPosition cameraPosition;
    private Location lastLocation;
    private GoogleApiClient apiClient;
    /**
     * Set by checkLocationPermission, updateMyLocationEnabled and onRequestPermissionsResult; it
     * gates location updates, the last-location lookup and the my-location layer.
     */
    private boolean permissionGranted;
    /**
     * The one marker on the map, created by onMapReady or on the first updateLocation call, then
     * moved and retitled in place.
     */
    private Marker marker;
    /**
     * Created in connectApiClient with default settings and used by onConnected to request fixes
     * for onLocationChanged.
     */
    private LocationRequest locationRequest;

    /**
     * This field is static, but onCreate resets it to 15 before reading the launch intent's
     * zoom, so each launch starts from the default.
     */
    private static int defaultZoom = 15;
    /**
     * The picked place (name, address, coordinates) that the OK button turns into the returned
     * GeoItem.
     */
    private MapPlace locationInfo;
    private boolean useCurrentLocation;
    private LatLng currentLatLng;
    /**
     * Set once a permission result has arrived, so updateMyLocationEnabled does not ask a second
     * time.
     */
    private boolean permissionAsked = false;

    /**
     * Update the location and move the camera and marker to newly searched location
     * @param location Selected location
     * @param address Address object of searched place
     */
    private void updateLocation(LatLng location, Address address) {

        // The my-location button passes no address, so the coordinates are reverse geocoded here.
        if(address == null) {
            address = reverseGeocode(location.latitude, location.longitude);
        }

        if(address != null)
        {
            // Null address lines become empty strings, so the marker text and the stored name and
            // address hold "" rather than null.
            String label = (address.getAddressLine(0) == null) ? "" : address.getAddressLine(0);
            String detail = (address.getAddressLine(1) == null) ? "" : address.getAddressLine(1);
            // The first placement adds the marker and zooms to defaultZoom; later calls only pan,
            // keeping the user's current zoom.
            if(marker == null) {

                MarkerOptions options = new MarkerOptions().position(location)
                                                        .title(address.getAddressLine(0))
                                                        .snippet(address.getAddressLine(1));

                marker = map.addMarker(options);
                CameraPosition cameraPosition = new CameraPosition.Builder().target(location).zoom(defaultZoom).build();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
            else {
                map.animateCamera(CameraUpdateFactory.newLatLng(location));
            }

            // Runs for a new marker too, replacing any null title or snippet from the options with
            // the empty-string values.
            marker.setTitle(label);
            marker.setPosition(location);
            marker.setSnippet(detail);
            marker.showInfoWindow();

            locationInfo.setAddress(detail);
            locationInfo.setName(label);
            locationInfo.setLatLng(location);
        }
        else
        {
            // With no address at all, the activity closes without setting a result.
            Toast.makeText(this, getString(R.string.location_error), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Updates the theme to user selected colour
     */
    private void applyTheme() {
        // Must run before setContentView in onCreate for the theme to apply. A missing key gives
        // 2, which, like any unlisted value, falls to GreenTheme.
        switch(prefs.getInt("colorSet", 2))
        {
            case 1:
                this.setTheme(R.style.OrangeTheme);
                break;
            case 3:
                this.setTheme(R.style.LightGreenTheme);
                break;
            case 4:
                this.setTheme(R.style.LightBlueTheme);
                break;
            case 5:
                this.setTheme(R.style.BlueTheme);
                break;
            case 6:
                this.setTheme(R.style.StrongOrangeTheme);
                break;
            default:
               this.setTheme(R.style.GreenTheme);
        }
    }

    /**
     * Check location permission and connect the API client, requesting the permission if needed
     */
    private void checkLocationPermission() {

        // When already granted, the client connects at once; otherwise request code 1 is used, and
        // onRequestPermissionsResult connects the client whatever the answer.
        if ((ContextCompat.checkSelfPermission(this.getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)) == PackageManager.PERMISSION_GRANTED) {
            permissionGranted = true;
            connectApiClient();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    /**
     * Keeps the map's my-location layer and button in step with the permission; it does nothing
     * until onMapReady has stored the map, and onMapReady calls it again once the map exists.
     */
    private void updateMyLocationEnabled() {

        if(map == null) {
            return;
        }

        if ((ContextCompat.checkSelfPermission(this.getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)) == PackageManager.PERMISSION_GRANTED) {
            permissionGranted = true;
        }else if (!permissionAsked && useCurrentLocation){
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }

        if(permissionGranted)
        {
            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(true);
        }
        else
        {
            map.setMyLocationEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(false);
            // Without permission the stored fix is dropped so moveToCurrentLocation cannot use it.
            lastLocation = null;
        }
    }

    /**
     * Restore the saved camera position or take the last known location
     */
    private void moveToCurrentLocation() {

        // getLastLocation reads from the connected client; onMapReady calls this only when
        // permission is granted.
        if (permissionGranted) {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        }

        // A camera position saved across recreation wins over the device location.
        if (cameraPosition != null) {
            // Move to user's last map position displayed
            map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        } else if (lastLocation != null && useCurrentLocation) {
            // Only stores the coordinates; onMapReady, which calls this method before checking
            // locationInfo, then sees them as non-zero and places the marker there.
            locationInfo.setLatLng(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
        } else if (useCurrentLocation){
            // Last location null - user might has location feature unavailable for app in Settings
            Toast.makeText(this, R.string.location_not_detected, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up the address for the given coordinates; on failure returns an empty address
     * for them and moves the camera there
     */
    public Address reverseGeocode(double lat, double lon) {
        List<Address> addresses;
        Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
        Address address;

        try {
            // Asks for at most one result; an empty list makes get(0) throw, which is caught the
            // same way as a geocoder failure.
            addresses = geocoder.getFromLocation(lat, lon, 1);
             address = addresses.get(0);

            return address;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        address = new Address(Locale.getDefault());
        address.setAddressLine(0, "");
        address.setAddressLine(1, "");
        address.setLatitude(lat);
        address.setLongitude(lon);

        // This uses the map field, so the method must run only after onMapReady() has stored it.
        map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lon)));
        return address;
    }

    @Override
    public void onConnected(Bundle bundle) {

        // The map comes from the layout's fragment; getMapAsync is skipped when the map is already
        // set, so a reconnect does not run onMapReady again.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        if (mapFragment != null) {
            if (map == null) {
                mapFragment.getMapAsync(this);
            }
            // Fixes are requested only with permission; they feed onLocationChanged and so the
            // my-location button handler.
            if (permissionGranted) {
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
            }
        } else {
            // With no map fragment found, the permission check runs again, which may reconnect the
            // client.
            checkLocationPermission();
        }
    }

    /**
     * Search for location typed in searchbar
     */
    public void searchLocation(String location) {

        Address address;
        Geocoder geocoder = new Geocoder(this);
        List<Address> addresses = null;

        // Empty text warns and returns before any geocoding.
        if(location.length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.location_field_warning), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // Looks up at most one match; an IOException leaves addresses null, so the user sees
            // the exception toast and then the error toast below.
            addresses = geocoder.getFromLocationName(location, 1);
        }
        catch (IOException e) {
            Toast.makeText(this, R.string.location_exception, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        if(addresses == null) {
            Toast.makeText(this, R.string.location_error, Toast.LENGTH_SHORT).show();
        }
        else if(addresses.size() == 0){
            Toast.makeText(this, getString(R.string.location_error), Toast.LENGTH_SHORT).show();
        }
        else {
            address = addresses.get(0);
            LatLng selectedLocation = new LatLng(address.getLatitude(), address.getLongitude());

            // Passing the found address lets updateLocation skip reverse geocoding and title the
            // marker with the match's own lines.
            updateLocation(selectedLocation, address);
            KeyboardUtil.hideKeyboard(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // This holds the latest fix for the handler registered in onMapReady(). It stays null until the
        // first fix arrives.
        currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Client connection for Google API to work properly
     */
    public void connectApiClient() {
        try {
            // enableAutoManage ties the client's connection to this activity's lifecycle and sends
            // failures to onConnectionFailed.
            apiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, this).addConnectionCallbacks(this).addApi(LocationServices.API).build();
            apiClient.connect();

        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.unable_to_connect), Toast.LENGTH_SHORT).show();
            // Failure to build or connect closes the activity with no result.
            finish();
        }

        locationRequest = LocationRequest.create();

        // The OK and close buttons are wired here, so when permission must be asked they respond
        // only after onRequestPermissionsResult has connected the client.
        findViewById(R.id.toolbar_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // (0, 0) means nothing is picked yet, so a non-cancelable message box is shown
                // instead of returning.
                if ((locationInfo.getLatLng().latitude == 0.0) && (locationInfo.getLatLng().longitude == 0.0)) {
                    MessageBox msgBox = new MessageBox(MapViewActivity.this);
                    msgBox.setType("MsgBoxTypeOK");
                    msgBox.setMessage(getResources().getString(R.string.location_select));
                    msgBox.show(MapViewActivity.this);
                    msgBox.setCancelable(false);
                } else {
                    Intent returnIntent = new Intent();
                    GeoItem item = new GeoItem();
                    item.setDetail((locationInfo.getAddress() == null) ? "" : locationInfo.getAddress());
                    item.setLabel(locationInfo.getName());
                    item.setLongitude(locationInfo.getLatLng().longitude);
                    item.setLatitude(locationInfo.getLatLng().latitude);
                    // The camera zoom is rounded to the nearest whole level, for example 14.6
                    // gives 15, and stored as the rank.
                    item.setRank((int)Math.rint(map.getCameraPosition().zoom));
                    View view = findViewById(R.id.map);
                    item.setCount(view.getHeight());// Store pixel height of view
                    item.setLevel(view.getWidth());// Store pixel width of view
                    // The caller receives the place under the "mapObj" extra with RESULT_OK.
                    returnIntent.putExtra("mapObj", item);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        });

        findViewById(R.id.close_fragment).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closing never calls setResult, so the caller gets the default cancelled result.
                finish();
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap map) {

        try {

            // Stored first, because updateMyLocationEnabled, moveToCurrentLocation and
            // reverseGeocode all use the map field.
            this.map = map;
            updateMyLocationEnabled();

            if (permissionGranted) {
                moveToCurrentLocation();
            }

            this.map.setOnMapClickListener(this);

            // Long-press picking is available only when searching is allowed.
            if(!searchDragDisabled){
                this.map.setOnMapLongClickListener(this);
            }

            this.map.getUiSettings().setCompassEnabled(true);
            this.map.getUiSettings().setAllGesturesEnabled(true);
            this.map.getUiSettings().setMapToolbarEnabled(true);
            this.map.getUiSettings().setZoomControlsEnabled(true);

            LatLng selectedPlace = locationInfo.getLatLng();

            // A preset place is reverse geocoded for the marker text and shown at defaultZoom
            // without animation.
            if(selectedPlace.latitude != 0.0 || selectedPlace.longitude != 0.0) {

                Address address = reverseGeocode(locationInfo.getLatLng().latitude, locationInfo.getLatLng().longitude);
                locationInfo.setName(address.getAddressLine(0));

                MarkerOptions options = new MarkerOptions().position(locationInfo.getLatLng())
                                                        .title(address.getAddressLine(0))
                                                        .snippet(address.getAddressLine(1));

                marker = this.map.addMarker(options);
                marker.showInfoWindow();
                CameraPosition cameraPosition = new CameraPosition.Builder().target(locationInfo.getLatLng()).zoom(defaultZoom).build();
                this.map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                // This handler does the same as the activity's own onMapClick().
                this.map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        MapViewActivity.this.map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                    }
                });
            }
        }

        catch(NullPointerException ex){

            // A null pointer during setup shows a toast, but the search controls below are still
            // wired.
            Toast.makeText(this, getString(R.string.unable_to_connect), Toast.LENGTH_SHORT).show();
        }

        final EditText searchField = (EditText) findViewById(R.id.map_place_search);
        final ImageButton searchButton = (ImageButton) findViewById(R.id.map_search);
        final ImageButton closeButton = (ImageButton) findViewById(R.id.map_close_pop_up);

        // In read-only mode the search field and both buttons stay visible but cannot be used.
        if(searchDragDisabled){
            searchButton.setEnabled(false);
            searchField.setEnabled(false);
            closeButton.setEnabled(false);
        }

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                searchLocation(searchField.getText().toString());
            }
        });

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the keyboard's search action runs a search; other actions return false so
                // default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchLocation(searchField.getText().toString());
                    return true;
                }

                return false;
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the search text without touching the marker or the picked place.
                searchField.setText(null);
            }
        });

        // This handler is registered only when isMyLocationEnabled() is true and searching is allowed. It does
        // nothing until onLocationChanged() has supplied a fix, and always returns true.
        if (this.map.isMyLocationEnabled()) {
            if(!searchDragDisabled){

                this.map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                    @Override
                    public boolean onMyLocationButtonClick() {
                        if(currentLatLng != null) {
                            MapViewActivity.this.map.animateCamera(CameraUpdateFactory.newLatLng(currentLatLng));
                            updateLocation(currentLatLng, null);
                            locationInfo.setLatLng(currentLatLng);
                        }
                        return true;
                    }
                });
            }
        }

        searchField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String searchValue = searchField.getText().toString();
                int length = searchValue.length();
            }
        });
    }

    @Override
    public void onMapLongClick(LatLng point) {

        Address address;
        // The address is looked up before the move, so a failed lookup still places the marker
        // with empty lines.
        address = reverseGeocode(point.latitude, point.longitude);
        updateLocation(point, address);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        // A failed Play services connection closes the activity with no result.
        Toast.makeText(this, getString(R.string.unable_to_connect), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "Play services connection suspended");
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap only pans the camera; the marker and the picked place stay unchanged.
        map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Restores what onSaveInstanceState stored, under the same keys, for use by
        // moveToCurrentLocation.
        if (savedInstanceState != null) {
            lastLocation = savedInstanceState
                    .getParcelable("location");
            cameraPosition = savedInstanceState
                    .getParcelable("camera_position");
        }

        // The theme preference is read before setContentView so applyTheme takes effect.
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        applyTheme();
        setContentView(R.layout.map_activity);
        useCurrentLocation = true;
        locationInfo = new MapPlace();
        GeoItem incomingLocation = (GeoItem)getIntent().getSerializableExtra("LocationInfo");
        searchDragDisabled = getIntent().getBooleanExtra("IsSearchDragDisabled", false);
        float latitude, longitude;

        // Reset on every launch because the field is static.
        defaultZoom = 15;
        // The zoom extra is honoured only in read-only mode; it is parsed as a double and rounded
        // up, so "12.3" gives 13, and unparsable text keeps 15.
        if(searchDragDisabled  &&  getIntent().getStringExtra("zoom") != null) {
            try {
                defaultZoom = (int) Math.ceil(Double.valueOf(getIntent().getStringExtra("zoom")));
            } catch (Exception e) {
                defaultZoom = 15;
            }
        }

        // Use selected location
        if(incomingLocation != null && !searchDragDisabled) {
            // The coordinate is turned into text and parsed as a float, so it keeps only float
            // precision (about seven significant digits) before being widened back into the
            // LatLng.
            latitude = Float.parseFloat(String.valueOf(incomingLocation.getLatitude()));
            longitude = Float.parseFloat(String.valueOf(incomingLocation.getLongitude()));
            locationInfo.setLatLng(new LatLng(latitude, longitude));
            useCurrentLocation = false;
        }
        else if(incomingLocation == null){
            // (0, 0) means no place is chosen yet. onMapReady() places a marker only when either coordinate
            // is non-zero, so a real point at exactly (0, 0) counts as unselected.
            latitude = 0f;
            longitude = 0f;
            locationInfo.setLatLng(new LatLng(latitude, longitude));
            useCurrentLocation = !searchDragDisabled;
        }
        else if (!searchDragDisabled) {
            latitude = 0f;
            longitude = 0f;
            locationInfo.setLatLng(new LatLng(latitude, longitude));
        }
        else {
            // In read-only mode the given place is shown as is, and the device location is not
            // used.
            latitude = Float.parseFloat(String.valueOf(incomingLocation.getLatitude()));
            longitude = Float.parseFloat(String.valueOf(incomingLocation.getLongitude()));
            locationInfo.setLatLng(new LatLng(latitude, longitude));
            useCurrentLocation = false;
        }


        /* Requires a network connection */
        if (!KeyboardUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.unable_to_connect, Toast.LENGTH_SHORT).show();
            finish();
        }

        // The permission is asked for only when the device location is wanted; otherwise the
        // client connects without asking.
        if (useCurrentLocation)
        {
            // Checks whether the location permission is granted before connecting
            checkLocationPermission();
        }
        else
        {
            connectApiClient();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String permissions[],
            int[] grantResults) {

        // Reset first so that a denial, or any other request code, leaves it false.
        permissionGranted = false;

        switch (requestCode) {
            case 1: {
                // An empty result array, as when the request is interrupted, is treated as a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                } else {
                    // User denied the permission

                    // We can't get user's current location
                    Toast.makeText(this, getString(R.string.location_permission_errror), Toast.LENGTH_SHORT).show();
                }

                // The client connects whatever the answer, so the map still loads without
                // location; the flag stops a second request.
                connectApiClient();
                permissionAsked = true;
                break;
            }
        }

        // If the map is not ready yet this returns early, and onMapReady applies the layer state
        // later.
        if(permissionGranted) {
            updateMyLocationEnabled();
        }
    }

    @Override
    protected void onDestroy() {
        // Updates are removed only while the client is connected.
        if (apiClient != null && apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            apiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Handle saved instances
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing is saved before the map is ready, so onCreate then finds no camera position to
        // restore.
        if (map != null) {
            outState.putParcelable("camera_position", map.getCameraPosition());
            outState.putParcelable("location", lastLocation);
        }
        super.onSaveInstanceState(outState);
    }
}
