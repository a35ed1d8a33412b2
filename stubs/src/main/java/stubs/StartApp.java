package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import app.util.PreferenceStore;

/**
 * Host stand-in for the start command: starts the company server stand-in, points the app's
 * settings at it, opens the manifest's launcher activity under Robolectric as a person would,
 * follows the screens it hands off to, and writes a PNG of the screen that is left.
 * Usage: StartApp [png file]  (default target/start.png)
 */
public class StartApp {
    static String pngPath = "target/start.png";

    public static void main(String[] args) {
        if (args.length > 0)
            pngPath = args[0];
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // A spinner reports a selection once, as on a device (Robolectric's own shadow reports it again).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Result result = JUnitCore.runClasses(Screen.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts a server stand-in and writes its addresses into the app's settings. */
    public static CompanyServer startServer() throws Exception {
        CompanyServer server = new CompanyServer(0, Files.createTempDirectory("company-files"));
        PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
        prefs.putString("ServiceUrl", server.baseUrl() + "Service.asmx");
        prefs.putString("NotiServiceUrl", server.baseUrl() + "noti/");
        prefs.putString("FileServiceUrl", server.baseUrl() + "file/");
        prefs.putString("WebServiceUrl", server.baseUrl() + "web/");
        prefs.putString("SearchServiceUrl", server.baseUrl() + "search");
        return server;
    }

    /**
     * Opens the launcher activity and follows each screen it starts; returns the one on top.
     * Frames are drawn only as time passes (await), as on a device, so that a loading animation
     * that repeats forever does not keep the main looper busy.
     */
    public static Activity launch() {
        ShadowChoreographer.setPaused(true);
        // A new app process: Robolectric keeps library statics from test to test, and FileProvider's
        // would keep the folders of an earlier test's device.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        AndroidKeyStoreStandIn.install();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(context, launcher.activityInfo.name);
        return follow(intent);
    }

    /** Builds the activity for the intent, then any activity it starts in turn. */
    public static Activity follow(Intent intent) {
        Activity activity = null;
        while (intent != null) {
            try {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, intent).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(FRAME);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    /** Starts the app, signs in on its sign-in screen and returns the screen that signing in opens. */
    public static Activity signIn(String id, String password) throws InterruptedException {
        Activity login = launch();
        ((android.widget.EditText) login.findViewById(kr.co.lanleto.everwork.R.id.login_id_edit)).setText(id);
        ((android.widget.EditText) login.findViewById(kr.co.lanleto.everwork.R.id.login_pw_edit)).setText(password);
        login.findViewById(kr.co.lanleto.everwork.R.id.login_btn).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return follow(shadowOf(login).getNextStartedActivity());
    }

    private static final Duration FRAME = Duration.ofMillis(16);

    /** Lets the main looper run frame by frame until the condition holds or about ten seconds pass. */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(FRAME);
            Thread.sleep(10);
        }
    }

    public static void writePng(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        Path file = java.nio.file.Paths.get(path).toAbsolutePath();
        Files.createDirectories(file.getParent());
        try (FileOutputStream out = new FileOutputStream(file.toFile())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + activity.getClass().getName() + " written to " + file);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen {
        @Test
        public void start() throws Exception {
            CompanyServer server = startServer();
            System.out.println("Company server stand-in on " + server.baseUrl());
            writePng(launch(), pngPath);
            server.stop();
        }
    }
}
