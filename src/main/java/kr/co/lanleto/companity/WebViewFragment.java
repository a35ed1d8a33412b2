/*
 * Hosts a WebView that loads the "url" argument, seeds cookies from an optional "cookieData"
 * argument, and exposes a JsBridge as "bridge" so page scripts can post JSON messages.
 * onMessageReceived dispatches each message by its "action" and answers by running a javascript:
 * URL that calls a function named in the message. Location requests pass through a permission
 * ladder, an optional location-settings check and the fused location client;
 * pendingLocationCallback and pendingHighAccuracy carry a request across the permission launcher
 * and the settings dialog (request code 2). Downloads run on an AsyncTask into the public
 * Downloads folder, and a storage request (code 101) replays the stored message once it is
 * granted. File chooser results come back under request code 1, and the host activity hears about
 * session, back, logout and load-failure events through WebHostListener.
 */
package kr.co.lanleto.companity;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.LocationRequest;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.AppUtils;
import app.common.JsBridge;
import app.config.SessionInfo;
import dialog.MessageBox;
import dialog.MessageBoxListener;
import gps.GpsAddressResolver;
import gps.GpsCallback;
import app.image.ImageLoader;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class WebViewFragment extends Fragment implements JsBridge.JsBridgeListener {

    /**
     * Location request waiting on a permission or location-settings answer; onPermissionResult and
     * onActivityResult (code 2) resume or fail it, so it must be assigned before the launcher or
     * the resolution dialog starts.
     */
    private GpsCallback pendingLocationCallback;
    /**
     * Accuracy mode stored next to pendingLocationCallback; onPermissionResult also uses it to
     * decide whether coarse permission alone is enough to proceed.
     */
    private boolean pendingHighAccuracy;

    /**
     * Created in onCreateView; onPause, onResume and every reply to the page call loadUrl on it,
     * so they rely on the view already existing.
     */
    private WebView webView;
    /**
     * Set in onAttach only when the host context implements WebHostListener; every use null-checks
     * it, so a host that does not implement it simply receives none of these events.
     */
    private WebHostListener hostListener;

    /**
     * Fallback Uri in the pre-Lollipop chooser path when the result intent carries no data.
     */
    private Uri cameraUri = null;

    /**
     * Cancelled and cleared by hideLoading.
     */
    private CountDownTimer loadingTimer;
    /**
     * Loading animation and its container; hideLoading hides both when a page finishes or the page
     * sends "closeloading".
     */
    private ImageView loadingView;
    private View loadingContainer;

    /**
     * When a chooser result arrives with no data intent, this path, if set, is parsed as the
     * chosen file's Uri.
     */
    private String pendingFilePath;
    /** A file download that waits for the storage permission (request 101). */
    private String pendingDownload;

    /**
     * Pending answers for the WebView's file chooser; each is cleared after onReceiveValue so the
     * next chooser starts fresh.
     */
    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> filesCallback;   //5.0+

    /**
     * registerForActivityResult must run before the fragment is started, which a field initializer
     * satisfies; the granted/denied map goes to onPermissionResult.
     */
    private ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> onPermissionResult(result));

    /**
     * Its token is passed to every getCurrentLocation call, and onDestroy cancels it so location
     * requests still in flight are dropped.
     */
    private CancellationTokenSource sessionHelper = new CancellationTokenSource();

    /**
     * Events the fragment reports to its host activity.
     */
    public interface WebHostListener {
        void onNoSession();

        void onLoadFailed();

        void onBackStep();

        void onLogout();
    }

    /**
     * Keeps links on the same host as the "url" argument inside the WebView and hands every other
     * host to an external app.
     */
    class WebPageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri target = request.getUrl();
            // Host comparison ignores case, so a home host of "a.example" keeps "A.EXAMPLE" links
            // inside; if the argument URL has no host, every link stays in the WebView.
            String home = Uri.parse(getArguments().getString("url")).getHost();
            if (home == null || home.equalsIgnoreCase(target.getHost()))
                return false;
            try {
                // Returning true below stops the WebView from loading the link even when no app
                // can take the ACTION_VIEW intent and the exception is only printed.
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, target));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // hideLoading only hides views and cancels a timer, so it tolerates being reached here
            // and again from a "closeloading" message.
            hideLoading();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only a failed main-frame load shows the error dialog; failing images, scripts or
            // iframes are ignored.
            if (request.isForMainFrame())
                showErrorDialog();
        }
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // The host is captured here, before onCreateView, so events raised during the first page
        // load can reach it.
        if (ctx instanceof WebHostListener) {
            hostListener = (WebHostListener) ctx;
        }
    }

    /**
     * Public no-argument constructor lets the framework re-create the fragment; its data comes
     * only from the arguments bundle ("url" and optional "cookieData").
     */
    public WebViewFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view in a fixed order: loading animation, WebView settings and bridge,
        // cookies, then the page load, so the cookies and bridge are ready before the first
        // request.
        View layout = inflater.inflate(kr.co.lanleto.everwork.R.layout.fragment_demo, container, false);

        // JsBridgeListener 설정
        JsBridge jsBridge = new JsBridge(this);

        webView = layout.findViewById(kr.co.lanleto.everwork.R.id.webview);

        loadingContainer = layout.findViewById(kr.co.lanleto.everwork.R.id.loadingContainer);
        loadingView = (ImageView) layout.findViewById(kr.co.lanleto.everwork.R.id.loading_view);
        // Loading indicator is decoded as an animated GIF at full colour depth and cached on disk.
        ImageLoader.with(requireContext())
                .asGif()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .load(kr.co.lanleto.everwork.R.drawable.loadingdot)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)    // 원본 사이즈 로드
                .into(loadingView);

        // The fragment needs an arguments bundle holding "url"; a null bundle makes the next line
        // throw.
        Bundle args = getArguments();
        String url = args.getString("url");

        webView.setWebViewClient(new WebPageClient());
        // JavaScript must be enabled for both the bridge and every javascript: call this class
        // makes.
        webView.getSettings().setJavaScriptEnabled(true);
        // Fixing text zoom at 100 keeps the system font-size setting from rescaling page text.
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The interface is added before loadUrl so the first page already sees it as
        // window.bridge.
        webView.addJavascriptInterface(jsBridge, "bridge");

        // cookieData is a JSON object of name/value pairs; each pair becomes a cookie on the fixed
        // domain with path "/", Secure and HttpOnly, e.g. {"sid":"x"} gives "sid=x; path=/;
        // Secure; HttpOnly;".
        if (args.containsKey("cookieData")) {
            CookieManager cm = CookieManager.getInstance();
            // On API 21+ cookies are also accepted for third-party content inside this WebView;
            // older versions only have the global accept switch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cm.setAcceptThirdPartyCookies(webView, true);
            } else {
                cm.setAcceptCookie(true);
            }

            try {
                JSONObject cookieData = new JSONObject(args.getString("cookieData"));
                Iterator<String> cookieKeys = cookieData.keys();
                while (cookieKeys.hasNext()) {
                    String key = cookieKeys.next();
                    cm.setCookie(".service.example", key + "=" + cookieData.getString(key) + "; path=/; Secure; HttpOnly;");
                }
            } catch (JSONException e) {
                // A malformed cookieData string stops at the first bad entry; cookies already set
                // stay and the page still loads.
                e.printStackTrace();
            }
        }

        webView.loadUrl(url);
        // Installs the client that answers onShowFileChooser.
        webView.setWebChromeClient(new FileChooserChromeClient());

        return layout;
    }

    @Override
    public void onDestroy() {
        // Cancelling the token ends pending getCurrentLocation calls before the fragment goes
        // away.
        sessionHelper.cancel();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tells the page the app went to the background by calling its global onBackground
        // function; onResume calls onForeground as the counterpart.
        webView.loadUrl("javascript: onBackground();");
    }

    @Override
    public void onCanMoveBackChanged(boolean canBack) {
        if (canBack) {
            webView.loadUrl("javascript: moveToBackStep('back');");
        } else {
            if (hostListener != null)
                hostListener.onBackStep();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.loadUrl("javascript: onForeground();");
    }

    @Override
    public void onMessageReceived(String msg) {
        if (isAdded()) {
            try {
                JSONObject json = new JSONObject(msg);
                String action = json.getString("action");
                JSONObject param = (json.has("param")) ? json.getJSONObject("param") : null;
                JSONObject callback = (json.has("callback")) ? json.getJSONObject("callback") : null;
                // The id defaults to empty and is echoed back in download and location replies so
                // the page can match a reply to its request.
                String id = (json.has("id")) ? json.getString("id") : "";

                switch (action) {
                    case "initdata":
                        if (callback != null) {
                            if (callback.has("function"))
                                webView.loadUrl("javascript: " + callback.getString("function") + "(" + AppUtils.readJsonFile("userInfo", requireContext()) + ")");
                        }
                        break;
                    // "loadgpsnavigation" asks for high accuracy (fine permission, high-accuracy
                    // priority); "loadgps" uses balanced accuracy and needs only coarse
                    // permission.
                    case "loadgpsnavigation":
                        loadGps(param, callback, id, true);
                        break;
                    case "loadgps":
                        loadGps(param, callback, id, false);
                        break;
                    case "loadBeacon":
                        break;
                    case "nosession":
                        if (hostListener != null)
                            hostListener.onNoSession();
                        break;
                    case "filedownload":
                        // Downloads run only with WRITE_EXTERNAL_STORAGE granted; otherwise the
                        // branch below either points the user to app settings or requests the
                        // permission and stores this message for replay.
                        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            String functionName = null;
                            try {
                                if (callback != null)
                                    if (callback.has("function"))
                                        functionName = callback.getString("function");
                                // A missing param jumps to the catch block, which reports failure
                                // to the page with code "no param".
                                if (param == null)
                                    throw new JSONException("no param");

                                String filePath = "";
                                String serviceURL = "";
                                String serverId = "";
                                if (param.has("filePath"))
                                    filePath = param.getString("filePath");
                                // The download carries the session key, so it goes only to the host of the
                                // page the app opened, as in WebPageClient; another service address leaves
                                // the URL empty and the download fails.
                                String home = Uri.parse(getArguments().getString("url")).getHost();
                                if (param.has("serviceURL") && home != null && home.equalsIgnoreCase(Uri.parse(param.getString("serviceURL")).getHost()))
                                    serviceURL = param.getString("serviceURL");
                                // The "bis" value is sent to the server as ServerId.
                                if (param.has("bis"))
                                    serverId = param.getString("bis");

                                // The local name is the text after the last backslash, e.g.
                                // "D:\docs\a.pdf" gives "a.pdf"; a path with no backslash keeps
                                // its whole text, since lastIndexOf returns -1 and the substring
                                // starts at 0.
                                String fileName = filePath.substring(filePath.lastIndexOf("\\") + 1);
                                // Final copies so the anonymous callback, which runs later on the
                                // main thread, can read them.
                                final String CALLBACK_FUNCTION = functionName;
                                final String CALLBACK_ID = id;
                                // Arguments are passed in the order doInBackground reads them:
                                // service URL, server id, remote path, local name.
                                new FileDownloadTask(new DownloadCallback() {
                                    @Override
                                    public void onSuccess(String fileNames) {
                                        String temp = fileNames;

                                        if (CALLBACK_FUNCTION != null && !CALLBACK_FUNCTION.isEmpty())
                                            webView.loadUrl("javascript: " + CALLBACK_FUNCTION + "('" + CALLBACK_ID + "', {'status' : {'succeed' : true,'code' : ''}})");

                                        // Past this point requireActivity is needed, which would
                                        // throw once the fragment is detached, so the viewer is
                                        // skipped while the page reply above still went out.
                                        if (!isAdded())
                                            return;
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), temp);
                                        // The content Uri comes from the FileProvider registered
                                        // under the package name plus ".provider", and the flags
                                        // let the viewer app read it without storage permission.
                                        Uri uri = FileProvider.getUriForFile(requireActivity(), requireActivity().getApplicationContext().getPackageName() + ".provider", file);
                                        intent.setData(uri);
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        if (intent.resolveActivity(requireActivity().getPackageManager()) != null)
                                            startActivity(intent);
                                        else Toast.makeText(requireActivity(), kr.co.lanleto.everwork.R.string.no_app_for_file, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onFailure(String errMsg) {
                                        // The failure code sent to the page is the exception
                                        // message returned by doInBackground.
                                        String temp = errMsg;
                                        if (CALLBACK_FUNCTION != null && !CALLBACK_FUNCTION.isEmpty())
                                            webView.loadUrl("javascript: " + CALLBACK_FUNCTION + "('" + CALLBACK_ID + "', {'status' : {'succeed' : false,'code' : '" + temp + "'}})");
                                    }
                                }).execute(serviceURL, serverId, filePath, fileName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Also reached for a missing param or a malformed callback; the
                                // JSON error message becomes the failure code.
                                if (functionName != null && !functionName.isEmpty()) {
                                    webView.loadUrl("javascript: " + functionName + "('" + id + "', {'status' : {'succeed' : false,'code' : '" + e.getMessage() + "'}})");
                                }
                            }
                        } else {
                            // When a rationale is due, the user is only sent to app settings and
                            // the download is dropped; pendingDownload is not set on this path.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                Snackbar.make(webView, kr.co.lanleto.everwork.R.string.storage_permission_info, Snackbar.LENGTH_INDEFINITE)
                                        .setAction(kr.co.lanleto.everwork.R.string.ok, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent intent = new Intent();
                                                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                Uri uri = Uri.fromParts("package", requireActivity().getPackageName(), null);
                                                intent.setData(uri);
                                                startActivity(intent);
                                            }
                                        }).show();
                            } else {
                                // Storing the whole message lets onRequestPermissionsResult replay
                                // it through this same path with its callback function and id
                                // intact.
                                pendingDownload = msg;
                                requestPermissions(
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        101
                                );
                            }
                        }
                        break;
                    case "statusbar":
                        // param is required here; with more than one key it sets status bar colour
                        // and icon style, e.g. {"color":"#FFFFFF","systemColor":"black"} has
                        // length 2, while {"color":"#FFFFFF"} also paints the page background.
                        if (param.length() > 1) {
                            setStatusBarStyle(param.getString("color"), param.getString("systemColor"));
                        } else {
                            setStatusBarAndPageColor(param.getString("color"));
                        }
                        break;
                    case "openmenu":
                        // Only opening is requested from the page; toggleDrawer(false) exists for
                        // closing.
                        toggleDrawer(true);
                        break;
                    case "localip":
                        if (callback != null) {
                            if (callback.has("function"))
                                webView.loadUrl("javascript: " + callback.getString("function") + "(" + getLocalIp() + ")");
                        }
                        break;
                    case "logout":
                        if (hostListener != null)
                            hostListener.onLogout();
                        break;
                    case "clearbadge":
                        NotificationManager notificationManager = (NotificationManager) requireActivity().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        // Clears every notification this app has posted.
                        notificationManager.cancelAll();
                        break;
                    case "closeloading":
                        // 로딩 종료.
                        hideLoading();
                        // The callback is called with no arguments once the loading view is gone.
                        if (callback != null) {
                            if (callback.has("function"))
                                webView.loadUrl("javascript: " + callback.getString("function") + "()");
                        }
                        break;
                }

                // script
                if (callback != null) {
                    // Runs after every action, including unknown ones and "loadBeacon", so any
                    // message can carry a raw script to execute; a JSON error earlier skips it.
                    if (callback.has("script")) {
                        webView.loadUrl("javascript: " + callback.getString("script"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Logged whether or not the fragment was attached and the action handled.
        Log.i("onPostMessage", msg);
    }

    public void setStatusBarStyle(String color, String systemColor) {
        // Colour strings go through Color.parseColor, e.g. "#FF0000"; a bad colour or a missing
        // view is caught and only logged, leaving the status bar as it was.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                requireActivity().getWindow().setStatusBarColor(Color.parseColor(color));
            }

            // 상태 바 아이콘과 글자 색 채도 설정하기
            if (systemColor.equals("black")) {
                // setSystemUiVisibility replaces all flags with this one value, so any other UI
                // flags set on the view are cleared; a systemColor other than "black" or "white"
                // leaves the flags untouched.
                getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);    // ==> black

            } else if (systemColor.equals("white")) {
                getView().setSystemUiVisibility(0);      // ==> white

            }
        } catch (Exception e) {
            Log.i("WebStatusBarColor", e.getLocalizedMessage());
        }
    }

    public void setStatusBarAndPageColor(String color) {
        // The same colour is used twice: for the status bar on API 21+ and, on every version, as
        // the fragment view's background.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = requireActivity().getWindow();
                window.setStatusBarColor(Color.parseColor(color));
            }

            // main 색 적용
            getView().setBackgroundColor(Color.parseColor(color));
        } catch (Exception e) {
            Log.i("WebStatusBarColor", e.getLocalizedMessage());
        }
    }

    public void toggleDrawer(boolean bOpen) {
        // The drawer is looked up in the activity's layout; a host without it makes this call do
        // nothing, and both directions use the left edge.
        DrawerLayout drawer = requireActivity().findViewById(kr.co.lanleto.everwork.R.id.drawer_layout);

        if (drawer != null) {
            if (bOpen) {
                drawer.openDrawer(Gravity.LEFT);
            } else {
                drawer.closeDrawer(Gravity.LEFT);
            }
        }
    }

    public void goBack() {
        // Hands back-key handling to the page's global onBackPressed function.
        webView.loadUrl("javascript: onBackPressed();");
    }

    public String getLocalIp() {
        WifiManager wm = (WifiManager) requireActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

        return ip;
    }

    /**
     * Checks whether the GPS provider is on; if so it asks for a fix at once, otherwise it runs a
     * location-settings check that can show the system dialog asking the user to turn location on.
     */
    class LocationFinder {
        private Context context;
        private LocationManager locationManager;
        private LocationRequest locationRequest;
        private LocationSettingsRequest settingsRequest;
        private SettingsClient settingsClient;

        /**
         * The context must be an Activity, since locate casts it to bind the task listeners.
         */
        public LocationFinder(Context context) {
            this.context = context;
            this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            this.settingsClient = LocationServices.getSettingsClient(context);    // 환경 설정 클라이언트
        }

        public void locate(GpsCallback callback, boolean highAccuracy) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) { // GPS_PROVIDER 사용가능여부
                requestLocation(callback, highAccuracy);
            } else {     //GPS 설정 화인
                // 위치 요청 설정
                locationRequest = LocationRequest.create();
                // High accuracy asks for updates every 10000 ms, no faster than 2000 ms; balanced
                // uses 5000 ms and 1000 ms. These only shape the settings check; the fix itself
                // comes from getCurrentLocation.
                locationRequest.setPriority(highAccuracy ? LocationRequest.PRIORITY_HIGH_ACCURACY : LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                //선호하는 위치 정확도에 따라 setInterval 메서드에 전달된 값을 조정
                locationRequest.setInterval(highAccuracy ? 1000 * 10 : 1000 * 5);
                // 위치 업데이트를 가장 빠르게 제어하는 메서드
                locationRequest.setFastestInterval(highAccuracy ? 1000 * 2 : 1000 * 1);

                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
                // Marks location as required for the app to continue when the settings dialog is
                // shown.
                builder.setAlwaysShow(true);
                settingsRequest = builder.build();

                settingsClient.checkLocationSettings(settingsRequest)
                        .addOnSuccessListener((Activity) context, new OnSuccessListener<LocationSettingsResponse>() {
                            @Override
                            @SuppressLint("MissingPermission")
                            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                                requestLocation(callback, highAccuracy);
                            }
                        })
                        .addOnFailureListener((Activity) context, new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                String msg = "gpsoff";
                                // The failure is assumed to be an ApiException; status 6 is the
                                // resolvable case, per the existing note.
                                int statusCode = ((ApiException) e).getStatusCode();
                                if (statusCode == 6) { //6으로 고유코드(해결필요)
                                    //설정 활성화 요청 다이얼로그를 보여줌
                                    try {
                                        ResolvableApiException rae = (ResolvableApiException) e;
                                        // The request is stored before the dialog starts so
                                        // onActivityResult with code 2 can resume or fail it; the
                                        // return skips the failure reply below.
                                        pendingLocationCallback = callback;
                                        pendingHighAccuracy = highAccuracy;
                                        // Started through the fragment, so the result reaches this
                                        // fragment's onActivityResult under request code 2.
                                        startIntentSenderForResult(rae.getResolution().getIntentSender(), 2, null, 0, 0, 0, null);
                                        return;
                                    } catch (IntentSender.SendIntentException sie) {
                                        Log.i("ContentValues", "PendingIntent unable to execute request.");
                                    }
                                } else {
                                    String errorMessage = "Location settings are inadequate, and cannot be fixed here. Fix in Settings.";
                                    Log.e("ContentValues", errorMessage);
                                }
                                // Any unresolvable failure, or a dialog that cannot start, replies
                                // "gpsoff" with zero coordinates.
                                callback.onLocation(0, 0, false, msg);
                            }
                        });
            }
        }
    }

    /**
     * Turns a finished getCurrentLocation task into one callback: a mocked fix still sends its
     * coordinates but with succeed false and "mockprovider"; a failed or cancelled task or a null
     * fix sends 0, 0 with "gpserror".
     */
    private void deliverLocation(GpsCallback callback, Task<Location> task) {
        double latitude = 0;
        double longitude = 0;
        boolean succeed = true;
        String reason = null;

        if (task.isSuccessful() && task.getResult() != null) {
            if (task.getResult().isFromMockProvider()) {
                succeed = false;
                reason = "mockprovider";
                latitude = task.getResult().getLatitude();
                longitude = task.getResult().getLongitude();
            } else {
                latitude = task.getResult().getLatitude();
                longitude = task.getResult().getLongitude();
            }
        } else {
            succeed = false;
            reason = "gpserror";
        }

        callback.onLocation(latitude, longitude, succeed, reason);
    }

    private void requestLocation(GpsCallback callback, boolean highAccuracy) {
        // When the fragment is detached, no request is made and the callback is never called.
        if (isAdded()) {
            // getCurrentLocation asks for a single fix; the priority follows the accuracy mode,
            // and the token lets onDestroy cancel it.
            LocationServices.getFusedLocationProviderClient(requireActivity())
                    .getCurrentLocation(
                            highAccuracy ? LocationRequest.PRIORITY_HIGH_ACCURACY : LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY,
                            sessionHelper.getToken())
                    .addOnCompleteListener(task -> {
                        deliverLocation(callback, task);
                    });
        }
    }

    /**
     * Does nothing unless callback.function is present; otherwise it builds a GpsCallback that
     * formats the reply for the page, then works through coarse permission, fine permission for
     * high accuracy, and finally the location request.
     */
    private void loadGps(JSONObject param, JSONObject callback, String id, boolean highAccuracy) throws JSONException {
        if (callback != null) {
            if (callback.has("function")) {
                final String functionName = callback.getString("function");

                GpsCallback gpsCallback = new GpsCallback() {
                    @Override
                    public void onLocation(double latitude, double longitude, boolean succeed, String reason) {
                        // A fix that arrives after the fragment is detached is dropped without a
                        // reply.
                        if (!isAdded()) {
                            return;
                        }

                        // 경도와 위도로 주소 조회
                        GpsAddressResolver resolver = new GpsAddressResolver(requireActivity());
                        String addrString = resolver.resolve("kr", latitude, longitude);
                        // Only the part before the first "~," is used as the address, e.g. "A~,B"
                        // gives "A"; text without the separator is used whole.
                        String[] addr = addrString.split("~,");

                        if (functionName != null) {
                            JSONObject paramLocationDataCheck = new JSONObject();
                            try {
                                // ------------ add status
                                JSONObject res1 = new JSONObject();
                                res1.put("succeed", succeed);
                                if (!succeed) {
                                    // Known reason codes become localized messages; others such as
                                    // "gpserror" and "noGPSAuth" reach the page as raw codes.
                                    switch (reason) {
                                        case "mockprovider":
                                            reason = getString(kr.co.lanleto.everwork.R.string.mocked_location);
                                            break;
                                        case "noprecision":
                                            reason = getString(kr.co.lanleto.everwork.R.string.no_precision);
                                            break;
                                        case "gpsoff":
                                            reason = getString(kr.co.lanleto.everwork.R.string.gps_off);
                                            break;
                                    }

                                    res1.put("message", reason);
                                }
                                paramLocationDataCheck.put("status", res1);

                                // ------------ add data
                                JSONObject res2 = new JSONObject();
                                // Coordinates are sent as strings, e.g. 37.5 becomes "37.5";
                                // failures send "0.0".
                                res2.put("latitude", String.valueOf(latitude));
                                res2.put("longitude", String.valueOf(longitude));
                                res2.put("address", addr[0]);
                                paramLocationDataCheck.put("data", res2);

                                // ------------ add secne change
                                paramLocationDataCheck.put("afterEventName", (param != null && param.has("afterEventName")) ? param.getString("afterEventName") : "");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Reply has the form fn("id",
                            // {"status":{...},"data":{...},"afterEventName":...}).
                            webView.loadUrl("javascript: " + functionName + "(\"" + id + "\", " + paramLocationDataCheck.toString() + ")");
                        }
                    }
                };

                // Without coarse permission the request is parked; when no rationale is due (first
                // ask included) the system dialog asks for both permissions, otherwise the page
                // gets "noGPSAuth" and the user is pointed to settings.
                if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
                    pendingLocationCallback = gpsCallback;
                    pendingHighAccuracy = highAccuracy;
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        permissionLauncher.launch(new String[] {
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        });
                        return;
                    }
                    gpsCallback.onLocation(0, 0, false, "noGPSAuth");
                    showPermissionSnackbar(highAccuracy);
                    return;
                }

                // High accuracy also needs fine permission; a refusal that calls for a rationale
                // replies "noprecision", which the callback localizes.
                if (highAccuracy && ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
                    pendingLocationCallback = gpsCallback;
                    pendingHighAccuracy = true;
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        permissionLauncher.launch(new String[] {
                                Manifest.permission.ACCESS_FINE_LOCATION
                        });
                        return;
                    }
                    gpsCallback.onLocation(0, 0, false, "noprecision");
                    showPermissionSnackbar(highAccuracy);
                    return;
                }

                // All permissions needed for this mode are held, so the settings check and fix
                // request start.
                startLocationRequest(gpsCallback, highAccuracy);
            }
        }
    }

    /**
     * The finder is created per request with the current activity, which locate needs for its
     * listeners.
     */
    private void startLocationRequest(GpsCallback gpsCallback, boolean highAccuracy) {
        if (isAdded()) {
            LocationFinder finder = new LocationFinder(requireActivity());
            finder.locate(gpsCallback, highAccuracy);
        }
    }

    /**
     * On API 24+ the answer map is read directly, otherwise the current grant state. Proceeds when
     * fine is granted, or coarse is granted for a balanced request. Otherwise the request fails
     * with succeed false: "noprecision" if coarse is held, e.g. a high-accuracy request where only
     * approximate location is granted, or "noGPSAuth" if neither.
     */
    private void onPermissionResult(Map<String, Boolean> result) {
        Boolean locFine;
        Boolean locCoarse;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // API 24+
            locFine = result.getOrDefault(Manifest.permission.ACCESS_FINE_LOCATION, false);
            locCoarse = result.getOrDefault(Manifest.permission.ACCESS_COARSE_LOCATION, false);
        } else {
            locCoarse = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED;
            locFine = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED;
        }

        if ((locFine != null && locFine) || (!pendingHighAccuracy && locCoarse != null && locCoarse)) {
            startLocationRequest(pendingLocationCallback, pendingHighAccuracy);
            return;
        }

        boolean succeed = false;
        String reason = "noGPSAuth";
        if (locCoarse != null && locCoarse) {
            // This flag only picks the snackbar text; the page reply below always reports failure.
            succeed = true;
            reason = "noprecision";
        }
        pendingLocationCallback.onLocation(0, 0, false, reason);
        showPermissionSnackbar(succeed);
    }

    /** The storage permission that a file download asked for (101): once granted, the download runs. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, and the pending message is cleared before the replay
        // so a repeated denial cannot loop; the file chooser's request also uses 101 but has no
        // stored message and is ignored here.
        if (requestCode != 101 || pendingDownload == null)
            return;
        String download = pendingDownload;
        pendingDownload = null;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            onMessageReceived(download);
    }

    /**
     * true shows the no-precision text, false the location-permission text; the bar stays until
     * its action opens this app's settings page or it is dismissed.
     */
    private void showPermissionSnackbar(boolean succeed) {
        Snackbar.make(webView,
                        succeed
                                ? kr.co.lanleto.everwork.R.string.no_precision
                                : kr.co.lanleto.everwork.R.string.location_permission_info,
                        Snackbar.LENGTH_INDEFINITE
                )
                .setAction(kr.co.lanleto.everwork.R.string.ui_setting_text, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", requireActivity().getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri result = null;

        // Code 2 is the location-settings dialog: acceptance requests the fix directly, refusal
        // replies "gpsoff"; code 1 is the file chooser.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                requestLocation(pendingLocationCallback, pendingHighAccuracy);
            } else {
                pendingLocationCallback.onLocation(0, 0, false, "gpsoff");
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Any other request code, or a chooser answer with no callback waiting, goes to
                // the default handling.
                if (requestCode != 1 || filesCallback == null) {
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }

                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        // A successful result with no data intent uses pendingFilePath, if set; a
                        // cancelled chooser leaves result null.
                        if (pendingFilePath != null) {
                            // If there is not data, then we may have taken a photo
                            result = Uri.parse(pendingFilePath);
                        }
                    } else {
                        String fnUploadImageData = data.getDataString();
                        if (fnUploadImageData != null) {
                            result = Uri.parse(fnUploadImageData);
                        }
                    }
                }

                if (filesCallback != null) {
                    // Sends the chosen Uri as a one-element array, or null to report that nothing
                    // was picked, then clears the callback.
                    filesCallback.onReceiveValue(result == null ? null : new Uri[]{result});
                    filesCallback = null;
                }
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                if (requestCode == 1 && fileCallback != null) {
                    if (requestCode != 1 || fileCallback == null)
                        return;

                    Uri value = null;
                    if (resultCode == Activity.RESULT_OK) {
                        try {
                            value = (data == null) ? cameraUri : data.getData();
                        } catch (Exception e) {
                            Toast.makeText(requireContext(), "activity :" + e, Toast.LENGTH_LONG).show();
                        }
                    }

                    fileCallback.onReceiveValue(value);
                    fileCallback = null;
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Opens the system chooser for file inputs once storage permission is held; without it, the
     * chooser is not shown and permission is requested or the user is pointed to settings.
     */
    class FileChooserChromeClient extends WebChromeClient {
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         final WebChromeClient.FileChooserParams fileChooserParams) {
            // 저장소 권한이 부여되었는지 확인..
            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED) {
                // Any waiting legacy callback is answered with null before the new one is stored.
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                    fileCallback = null;
                }

                // Stored before launching so onActivityResult with code 1 can answer it.
                filesCallback = filePathCallback;
                // The intent is built from the page's file input, including its accepted types.
                Intent intent = fileChooserParams.createIntent();

                try {
                    startActivityForResult(intent, 1);
                    return true;
                } catch (ActivityNotFoundException e) {
                    // With no app to handle the intent, both callbacks are cleared and false tells
                    // the WebView this fragment will not answer the callback.
                    fileCallback = null;
                    Toast.makeText(requireContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    filesCallback = null;
                    return false;
                }
            } else {
                // 권한 처리
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Without permission the chooser is not opened; the user is either sent to
                    // settings or asked again, and must tap the file input again afterwards.
                    Snackbar.make(WebViewFragment.this.webView, kr.co.lanleto.everwork.R.string.storage_permission_info, Snackbar.LENGTH_INDEFINITE)
                            .setAction(kr.co.lanleto.everwork.R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", requireActivity().getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            }).show();
                } else {
                    requestPermissions(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            101
                    );
                }
            }

            // Returned on the permission path so the WebView does not wait for this callback.
            return false;
        }
    }

    /**
     * Repeat calls only re-hide the views; the timer is cancelled once and then cleared.
     */
    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);

        if (loadingTimer != null) {
            loadingTimer.cancel();
            loadingTimer = null;
        }
    }

    private void showErrorDialog() {
        // The dialog has a single OK button that cannot be dismissed by back or outside taps, so
        // the only way out goes through onLoadFailed.
        MessageBoxListener msgBoxListener = new MessageBoxListener() {
            @Override
            public void onButtonClick(int which) {
                if (hostListener != null) {
                    hostListener.onLoadFailed();
                }
            }
        };

        MessageBox mbox = new MessageBox(requireActivity());
        mbox.setMessage((getString(kr.co.lanleto.everwork.R.string.scanarioLoadFailed)));
        mbox.setListener(msgBoxListener);
        mbox.setType("MsgBoxTypeOK");
        mbox.setCancelable(false);
        mbox.show(requireActivity());
    }

    /**
     * onSuccess receives the final local file name, which may differ from the requested one after
     * collision renaming.
     */
    interface DownloadCallback {
        void onSuccess(String fileName);

        void onFailure(String errMsg);
    }

    /**
     * Runs the download off the main thread and returns "Success" or an exception message;
     * onPostExecute, on the main thread, turns that into one callback.
     */
    class FileDownloadTask extends AsyncTask<String, String, String> {
        private DownloadCallback callback;
        /**
         * Updated on the worker thread as collisions are resolved and read afterwards in
         * onPostExecute.
         */
        String fileName;

        FileDownloadTask(DownloadCallback callback) {
            this.callback = callback;
        }

        @Override
        protected String doInBackground(String... param) {
            BufferedInputStream in = null;
            FileOutputStream output = null;

            try {
                String serviceURL = param[0];
                String serverId = param[1];
                String targetPathFile = param[2];
                // A server path holds backslashes, which a URL's query may not hold as they are.
                targetPathFile = java.net.URLEncoder.encode(targetPathFile, "UTF-8");
                fileName = param[3];

                // With the empty service URL left by a rejected host, the string has no protocol
                // and new URL throws MalformedURLException, reported as the failure message.
                String server_url = serviceURL + "/FlexSvc/api/FileDownload";
                // SessionInfo.sessionKey is read at execution time on the worker thread.
                String params = "?SessionId=" + SessionInfo.sessionKey + "&ServerId=" + serverId + "&FileFullPath=" + targetPathFile;
                String stringUrl = server_url + params;
                URL url = new URL(stringUrl);

                in = new BufferedInputStream(url.openStream());

                File customizedDownloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                // Names that resolve outside the Downloads folder are rejected before any file is
                // created.
                File destinationFile = fileInFolder(customizedDownloadFolder, fileName);
                // An existing file is never overwritten: "a.pdf" becomes "01a.pdf", then
                // "0101a.pdf", until a free name is found.
                while (destinationFile.exists()) {
                    fileName = "01" + fileName;
                    destinationFile = fileInFolder(customizedDownloadFolder, fileName);
                }

                output = new FileOutputStream(destinationFile);

                // input stream to output stream
                byte[] bArr = new byte[1024];
                int bytesRead;
                while ((bytesRead = in.read(bArr, 0, bArr.length)) != -1) {
                    output.write(bArr, 0, bytesRead);      // 파일의 output 저장..
                }
                output.close();
                in.close();

                // "Success" is the exact string onPostExecute compares against; any other returned
                // value is treated as an error message.
                return "Success";
            } catch (FileNotFoundException fe) {
                fe.printStackTrace();
                return fe.getMessage();
            } catch (MalformedURLException me) {
                me.printStackTrace();
                return me.getMessage();
            } catch (IOException ie) {
                ie.printStackTrace();
                return ie.getMessage();
            } finally {
                // Closes again on every path, including failures; streams already closed above are
                // closed again harmlessly and errors here are ignored.
                try {
                    if (output != null)
                        output.close();
                } catch (IOException ignored) {
                }
                try {
                    if (in != null)
                        in.close();
                } catch (IOException ignored) {
                }
            }
        }

        /**
         * Compares canonical paths, so "../x" or a name with path separators that leaves the
         * folder throws "Invalid file name", which ends the download as a failure.
         */
        private File fileInFolder(File folder, String name) throws IOException {
            File file = new File(folder, name);
            String folderPath = folder.getCanonicalPath();
            if (!file.getCanonicalPath().startsWith(folderPath + File.separator)) {
                throw new IOException("Invalid file name");
            }
            return file;
        }

        @Override
        protected void onPostExecute(String result) {        // result 값에 따른 후처리
            if ("Success".equals(result))
                this.callback.onSuccess(fileName);
            else {
                this.callback.onFailure(result);
            }
        }
    }
}
