package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

/**
 * For the tests: starts the company server stand-in before each test and points the app's settings
 * at it (StartApp.startServer), and stops it after, once the calls that the test's screens started
 * have finished and handed their results to those screens. The app's process ends with the test too:
 * the singletons that Robolectric keeps from test to test (the app's database helper, the beacon
 * library's manager and monitoring state, the LocalBroadcastManager that still holds the receivers
 * of this test's screens) are dropped, as a new process starts without them.
 */
public class ServerRule extends ExternalResource {
    private CompanyServer server;

    @Override
    protected void before() throws Throwable {
        server = StartApp.startServer();
    }

    @Override
    protected void after() {
        finishCalls();
        stop();
        ReflectionHelpers.setStaticField(app.store.MobileErpDatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(org.altbeacon.beacon.BeaconManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(org.altbeacon.beacon.service.MonitoringStatus.class, "sInstance", null);
        ReflectionHelpers.setStaticField(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance", null);
    }

    /**
     * Waits, at most ten seconds, until the app's calls are done: its AsyncTasks (ServiceCallTask,
     * ResponseParseTask and the others, all on AsyncTask's pool) and the threads DbCommandRequest
     * starts for its asynchronous queries. Meanwhile the main looper runs what they post, so their
     * results reach this test's screens; a result that starts another call is waited for too.
     */
    private static void finishCalls() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10_000;
        for (int quiet = 0; quiet < 2 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean calling = pool.getTaskCount() > pool.getCompletedTaskCount()
                    || Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("thumbnail thread"));
            quiet = calling ? 0 : quiet + 1;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public void stop() {
        server.stop();
    }

    public Store store() {
        return server.store();
    }

    public String baseUrl() {
        return server.baseUrl();
    }
}
