package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.login.RequestSender;
import app.model2.DataSet;
import app.util.PreferenceStore;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The feed's paging by lastPaperDate, through the app's RequestSender, against the stubs/ server. */
@RunWith(RobolectricTestRunner.class)
public class FeedProceduresTest {
    private CompanyServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = new CompanyServer(0, Files.createTempDirectory("files"));
        new PreferenceStore(context).putString("ServiceUrl", server.baseUrl() + "Service.asmx");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** kim's papers under filter 0 ("All"), as NewsFeedFragment.loadPapers asks for them. */
    private DataSet.Table papers(String lastPaperDate, String paging) throws InterruptedException {
        AtomicReference<DataSet.Database> data = new AtomicReference<>();
        new RequestSender(context, (db, key, action) -> data.set(db), 0, null).sendList("_SCAMobile_GetUserPapers",
                new ArrayList<>(Arrays.asList("1", "101", "0", lastPaperDate, paging)), true);
        for (int i = 0; i < 1000 && data.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return data.get().tables.get(0);
    }

    @Test
    public void nextPageStartsBelowTheLastPaperDate() throws Exception {
        DataSet.Table first = papers("", "0");
        assertEquals(10, first.rows.size());
        List<String> ids = new ArrayList<>();
        String previous = "9999";
        for (DataSet.Row row : first.rows) {
            assertTrue(row.getValueByColumn("UpdatedDate").compareTo(previous) <= 0);
            previous = row.getValueByColumn("UpdatedDate");
            ids.add(row.getValueByColumn("PaperID"));
        }
        // The app's cursor: the last paper's time to the minute, "yyyy/MM/dd HH:mm" in UTC.
        DataSet.Table next = papers(previous.substring(0, 16).replace('-', '/'), "1");
        List<String> added = new ArrayList<>();
        for (DataSet.Row row : next.rows)
            if (!ids.contains(row.getValueByColumn("PaperID"))) {
                assertTrue(row.getValueByColumn("UpdatedDate").compareTo(previous) < 0);
                added.add(row.getValueByColumn("PaperID"));
            }
        assertEquals(Arrays.asList("2", "3", "1"), added);
    }
}
