package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import app.model2.DataSet;
import app.util.DataSetHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's SQLite cache (recent receivers, user-sync rows) and DataSet read by column name. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    @Test
    public void recentReceiversAndSyncRowsAreKept() {
        MessageDatabase db = MessageDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.replaceRecentReceiver("BIS", 1, 2, "101,102", 1000L);
        db.replaceRecentReceiver("BIS", 1, 2, "103", 2000L);
        Cursor cursor = db.selectRecentReceivers("BIS", 1, 2);
        assertEquals(2, cursor.getCount());
        assertEquals("103", cursor.getString(0));
        cursor.close();

        for (String date : new String[] {"20260101", "20260201"}) {
            ContentValues row = new ContentValues();
            row.put("Dsn", "BIS");
            row.put("CompanySeq", 1);
            row.put("UserSeq", 2);
            row.put("LanSeq", 1);
            row.put("SyncDate", date);
            db.insertOrReplace("CMPTYUserSyncTable", row);
        }
        assertEquals("20260201", db.selectStringColumn("CMPTYUserSyncTable", "SyncDate", " where Dsn = 'BIS'"));
        db.close();
    }

    @Test
    public void dataSetIsReadByColumnName() {
        DataSet.Database data = DataSetHelper.nodeListToDataSet(DataSetHelper.stringToDocument(
                "<NewDataSet><Emp><Name>Kim</Name></Emp><Emp><Name>Lee</Name><Dept>Sales</Dept></Emp></NewDataSet>").getChildNodes());
        DataSet.Table emp = data.tables.getTable("Emp");
        assertTrue(emp.columns.contains("dept"));
        assertEquals("Lee", emp.rows.item(1).getValue("NAME"));
        assertEquals("", emp.rows.item(0).getString("Dept"));
    }
}
