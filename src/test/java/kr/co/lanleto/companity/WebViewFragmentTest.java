/*
 * Drives the web screen opened from the drawer's menu item. Each test signs in through StartApp
 * and opens the screen with openWeb. It then plays the page's part by calling the JsBridge
 * registered as "bridge" directly, and reads the app's reply as the WebView's last loaded
 * javascript: URL. The file download and location actions stop at a permission request. The tests
 * grant that request and feed it back through onRequestPermissionsResult before waiting for the
 * reply.
 */
package kr.co.lanleto.companity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import app.common.JsBridge;
import kr.co.lanleto.everwork.R;
import stubs.ServerRule;
import stubs.StartApp;

/** The web screen from the drawer: its page, and the bridge's user info, file download and location. */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {
    /**
     * A fresh server rule per test. Its baseUrl is where the page is served, and the download
     * messages name it as their serviceURL.
     */
    @Rule
    public final ServerRule server = new ServerRule();
    /**
     * Set by each test's sign-in; openWeb reads it, so sign-in must come first.
     */
    private MainActivity main;
    private WebView web;

    private void openWeb() throws Exception {
        main.findViewById(R.id.menu_web).performClick();
        // The web view exists only once the fragment is attached, so the lookup waits for it
        // instead of reading it right after the click.
        StartApp.await(() -> main.findViewById(R.id.webview) != null);
        web = main.findViewById(R.id.webview);
    }

    /** The page calls the app through its bridge; the app answers by loading a javascript: URL. */
    private String post(String message) throws Exception {
        // The URL before posting is what tells a new reply apart: if the reply loads the same URL
        // as before, the wait never ends.
        String before = shadowOf(web).getLastLoadedUrl();
        ((JsBridge) shadowOf(web).getJavascriptInterface("bridge")).postMessage(message);
        StartApp.await(() -> !shadowOf(web).getLastLoadedUrl().equals(before));
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void thePageLoadsAndInitdataAnswersTheSignedInUser() throws Exception {
        main = (MainActivity) StartApp.signIn("kim", "kim1234");
        openWeb();
        String page = server.baseUrl() + "web/";
        assertEquals(page, main.getSupportFragmentManager().findFragmentById(R.id.fragment_news_feed).getArguments().getString("url"));
        // The page is fetched straight from the server, so the test checks the page's own text for
        // its bridge call.
        try (InputStream in = new URL(page).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("bridge.postMessage"));
        }
        // The renderer (not in Robolectric) tells the screen that the page finished loading.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        // Finishing the page load is what hides the loading overlay.
        assertEquals(View.GONE, main.findViewById(R.id.loadingContainer).getVisibility());

        // initdata names its callback function, and the reply calls onInit with a JSON object of
        // the signed-in user.
        String answer = post("{\"action\":\"initdata\",\"callback\":{\"function\":\"onInit\"}}");
        assertTrue(answer, answer.startsWith("javascript: onInit({") && answer.contains("\"userName\":\"Kim"));
    }

    @Test
    public void fileDownloadAsksForStorageThenSavesTheFile() throws Exception {
        // The device keeps its Downloads folder on its external storage, as a phone does.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        main = (MainActivity) StartApp.signIn("kim", "kim1234");
        openWeb();
        // In Java source, four backslashes become two in the JSON text, and JSON reads those as
        // one, so the app sees D:\Files\Web\manual.txt. serviceURL is baseUrl with its trailing
        // slash cut off by the regex.
        String download = "{\"action\":\"filedownload\",\"id\":\"manual\",\"callback\":{\"function\":\"onDownload\"},"
                + "\"param\":{\"filePath\":\"D:\\\\Files\\\\Web\\\\manual.txt\",\"serviceURL\":\"" + server.baseUrl().replaceAll("/$", "") + "\",\"bis\":\"1\"}}";
        ((JsBridge) shadowOf(web).getJavascriptInterface("bridge")).postMessage(download);
        // The download does not start at once: the app first asks for storage permission, and the
        // test waits for that request.
        StartApp.await(() -> shadowOf(main).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // The person allows it.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String before = shadowOf(web).getLastLoadedUrl();
        // The grant is set on the application so that later permission checks pass. The result is
        // fed to the activity so that the waiting download goes on.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        StartApp.await(() -> !shadowOf(web).getLastLoadedUrl().equals(before));
        assertEquals("javascript: onDownload('manual', {'status' : {'succeed' : true,'code' : ''}})", shadowOf(web).getLastLoadedUrl());
        // The saved name is the last segment of filePath, placed in the public Downloads folder.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "manual.txt");
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).startsWith("EverWork manual"));

        // Permission is already held, so a message without param fails at once with code 'no
        // param', and its id x is echoed back.
        String answer = post("{\"action\":\"filedownload\",\"id\":\"x\",\"callback\":{\"function\":\"onDownload\"}}");
        assertEquals("javascript: onDownload('x', {'status' : {'succeed' : false,'code' : 'no param'}})", answer);
    }

    @Test
    public void theSameFileDownloadedThreeTimesKeepsEveryCopy() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        main = (MainActivity) StartApp.signIn("kim", "kim1234");
        openWeb();
        // Permission is granted up front, so each download answers without a request.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int i = 1; i <= 3; i++)
            assertEquals("javascript: onDownload('manual" + i + "', {'status' : {'succeed' : true,'code' : ''}})",
                    post("{\"action\":\"filedownload\",\"id\":\"manual" + i + "\",\"callback\":{\"function\":\"onDownload\"},"
                            + "\"param\":{\"filePath\":\"D:\\\\Files\\\\Web\\\\manual.txt\",\"serviceURL\":\"" + server.baseUrl().replaceAll("/$", "") + "\",\"bis\":\"1\"}}"));
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Each repeat of a name that already exists gets 01 put in front: manual.txt, then
        // 01manual.txt, then 0101manual.txt, so every copy survives.
        for (String name : new String[] {"manual.txt", "01manual.txt", "0101manual.txt"})
            assertTrue(name, new String(Files.readAllBytes(new File(downloads, name).toPath()), StandardCharsets.UTF_8).startsWith("EverWork manual"));
    }

    @Test
    public void aDownloadFromAnotherServiceAddressFailsWithoutContactingIt() throws Exception {
        main = (MainActivity) StartApp.signIn("kim", "kim1234");
        openWeb();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The page names another host (this machine under another name) as its service address.
        try (ServerSocket other = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // accept waits at most one second. A quiet socket therefore ends the wait with
            // SocketTimeoutException instead of hanging the test.
            other.setSoTimeout(1000);
            // The reply must report failure even though something is listening at that address.
            String answer = post("{\"action\":\"filedownload\",\"id\":\"manual\",\"callback\":{\"function\":\"onDownload\"},"
                    + "\"param\":{\"filePath\":\"D:\\\\Files\\\\Web\\\\manual.txt\",\"serviceURL\":\"http://localhost:" + other.getLocalPort() + "\",\"bis\":\"1\"}}");
            assertTrue(answer, answer.startsWith("javascript: onDownload('manual', {'status' : {'succeed' : false"));
            // Any connection to the other port fails the test; the timeout is the passing path.
            try (Socket leak = other.accept()) {
                fail("the session key went to the other host");
            } catch (SocketTimeoutException expected) {
            }
        }
    }

    @Test
    public void loadgpsAsksForLocationThenAnswersWhereTheDeviceIs() throws Exception {
        main = (MainActivity) StartApp.signIn("kim", "kim1234");
        openWeb();
        // The device's GPS is on and has just had a fix at Seoul City Hall.
        LocationManager device = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled and given a fix stamped with the current wall time and elapsed realtime,
        // so the fix is as new as the clocks.
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5663);
        fix.setLongitude(126.9779);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(device).simulateLocation(fix);

        ((JsBridge) shadowOf(web).getJavascriptInterface("bridge")).postMessage("{\"action\":\"loadgps\",\"id\":\"gps\",\"callback\":{\"function\":\"onGps\"}}");
        // Location, like download, waits for a permission request before doing anything.
        StartApp.await(() -> shadowOf(main).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The person allows it.
        shadowOf(main.getApplication()).grantPermissions(request.requestedPermissions);
        String before = shadowOf(web).getLastLoadedUrl();
        // One grant result per requested permission; the array of two assumes the request asked
        // for two.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        StartApp.await(() -> !shadowOf(web).getLastLoadedUrl().equals(before));
        String answer = shadowOf(web).getLastLoadedUrl();
        // Unlike the download replies, this reply is JSON with double quotes. The coordinates come
        // back as strings, and the address expected for the fix above is Seoul City Hall.
        assertTrue(answer, answer.startsWith("javascript: onGps(\"gps\", {\"status\":{\"succeed\":true}")
                && answer.contains("\"latitude\":\"37.5663\",\"longitude\":\"126.9779\",\"address\":\"Seoul City Hall\""));
    }

    @Test
    public void theWebScreenOpensBeforeTheFeedsFirstFrame() throws Exception {
        // Logs in through the login screen by hand instead of with signIn. MainActivity is then
        // built from the intent the login started, so the web item is tapped right after setup,
        // before the feed has drawn.
        Activity login = StartApp.launch();
        ((EditText) login.findViewById(R.id.login_id_edit)).setText("kim");
        ((EditText) login.findViewById(R.id.login_pw_edit)).setText("kim1234");
        login.findViewById(R.id.login_btn).performClick();
        StartApp.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        openWeb();
        int[] frames = {0};
        // Lets more than ten await rounds pass, then checks that the web fragment is still the one
        // in the container.
        StartApp.await(() -> ++frames[0] > 10);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_news_feed) instanceof WebViewFragment);
    }
}
