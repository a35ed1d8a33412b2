package stubs;

import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

/**
 * For the tests: starts the company server stand-in before each test and points the app's settings
 * at it (StartApp.startServer), and stops it after. The app's process ends with the test too: the
 * singletons that Robolectric keeps from test to test (the app's database helper, the beacon
 * library's manager and monitoring state) are dropped, as a new process starts without them.
 */
public class ServerRule extends ExternalResource {
    private CompanyServer server;

    @Override
    protected void before() throws Throwable {
        server = StartApp.startServer();
    }

    @Override
    protected void after() {
        stop();
        ReflectionHelpers.setStaticField(app.store.MobileErpDatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(org.altbeacon.beacon.BeaconManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(org.altbeacon.beacon.service.MonitoringStatus.class, "sInstance", null);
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
