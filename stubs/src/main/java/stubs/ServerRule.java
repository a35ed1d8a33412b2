package stubs;

import org.junit.rules.ExternalResource;

/**
 * For the tests: starts the company server stand-in before each test and points the app's settings
 * at it (StartApp.startServer), and stops it after.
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
