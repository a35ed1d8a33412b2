/*
 * Keeps a local beacon-event table in step with server rows and turns region entry or exit into
 * notification text. addBeaconEvent wipes the table, inserts one record per row and starts
 * monitoring each used beacon. resetBeaconState stops monitoring and wipes the table, and
 * resetAndAddEvent runs it before addBeaconEvent. getActiveBeacons reads the table back, while
 * getNotificationMessage looks up a region's events, stores time keys and last-event details in
 * PreferenceStore, and picks a message. Each method that gets MessageDatabase closes it on its
 * normal return paths.
 */
package beacon;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import app.model2.DataSet;
import app.store.MessageDatabase;
import app.util.DataSetHelper;
import app.util.PreferenceStore;

import kr.co.lanleto.companity.main.YlwApplication;
import kr.co.lanleto.everwork.R;

import org.altbeacon.beacon.Region;

public class BeaconEventManager {

    /**
     * getApplicationContext of this context must return a YlwApplication, or the casts in
     * addBeaconEvent and resetBeaconState throw ClassCastException.
     */
    private Context context;

    public BeaconEventManager(Context context) {
        this.context = context;
    }

    // Returns {time key, type, "1" if the event fires now / "0" if it already fired today for type 2}
    private String[] buildBeaconValue(int beaconValueSeq, int eventTypeRange) {
        // For value sequence 5 and type 2 the key is _YLWBEACON_5~I~2, so each value/type pair has
        // its own stored stamp.
        String beaconTimeKey = "_YLWBEACON_" + beaconValueSeq + "~I~" + eventTypeRange;

        PreferenceStore ps = new PreferenceStore(context);
        long curTime = System.currentTimeMillis();
        Date mReDate = new Date(curTime);
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The first 10 characters of this stamp are the yyyy-MM-dd part used for the same-day
        // check below.
        String strDate = mFormat.format(mReDate);

        String beaconValue = ps.getString(beaconTimeKey, "");

        // Only type 2 is limited to once per day, by comparing day prefixes. An empty stored value
        // means the event never fired, so it fires now.
        if (eventTypeRange == 2 && !beaconValue.equals("") && strDate.substring(0, 10).equals(beaconValue.substring(0, 10))) {
            Log.i("skTest", "saveDate" + beaconValue + "  Save subString : " + beaconValue.substring(0, 10) + "strDate " + strDate.substring(0, 10));
            return new String[]{beaconTimeKey, String.valueOf(eventTypeRange), "0"};
        }

        // The stamp is written only when the event fires, so a type 2 event keeps its first firing
        // time of the day.
        ps.putString(beaconTimeKey, strDate);
        return new String[]{beaconTimeKey, String.valueOf(eventTypeRange), "1"};
    }

    /**
     * Only the first table is read. A column the table lacks keeps its default for every row, and
     * a non-numeric value in a numeric column makes Integer.parseInt throw.
     */
    public void addBeaconEvent(DataSet.Database result) {
        MessageDatabase mdb = MessageDatabase.getInstance(context);

        // Clearing first leaves the table holding only the rows of this result.
        mdb.clearBeaconEvents();

        DataSetHelper.logDataSet(result);

        Log.i("skTest", "addBeaconEvent");

        int beaconSeq = 0;
        int valueSeq = 0;
        String id = "";
        int type = 0;
        int eventSeq = 0;
        String eventType = "";
        int pgmSeq = 0;
        String executeMethod = "";
        String notiMessage = "";
        int usingYn = 0;
        int notiYn = 0;
        String eventValidityTime = "";

        for (DataSet.Row dr : result.tables.get(0).rows) {
            if (result.tables.get(0).columns.contains("BeaconSeq")) beaconSeq = Integer.parseInt(dr.getValueByColumn("BeaconSeq"));
            if (result.tables.get(0).columns.contains("BeaconValueSeq")) valueSeq = Integer.parseInt(dr.getValueByColumn("BeaconValueSeq"));
            if (result.tables.get(0).columns.contains("BeaconId")) id = dr.getValueByColumn("BeaconId");
            if (result.tables.get(0).columns.contains("BeaconType")) type = Integer.parseInt(dr.getValueByColumn("BeaconType"));
            if (result.tables.get(0).columns.contains("EventSeq")) eventSeq = Integer.parseInt(dr.getValueByColumn("EventSeq"));
            if (result.tables.get(0).columns.contains("TypeSeq")) eventType = dr.getValueByColumn("TypeSeq");
            if (result.tables.get(0).columns.contains("PgmSeq")) pgmSeq = Integer.parseInt(dr.getValueByColumn("PgmSeq"));
            if (result.tables.get(0).columns.contains("ExecuteMethod")) executeMethod = dr.getValueByColumn("ExecuteMethod");
            if (result.tables.get(0).columns.contains("NotiMessage")) notiMessage = dr.getValueByColumn("NotiMessage");
            if (result.tables.get(0).columns.contains("UsingYn")) usingYn = Integer.parseInt(dr.getValueByColumn("UsingYn"));
            if (result.tables.get(0).columns.contains("NotiYn")) notiYn = Integer.parseInt(dr.getValueByColumn("NotiYn"));
            if (result.tables.get(0).columns.contains("EventValidityTime")) eventValidityTime = dr.getValueByColumn("EventValidityTime");

            // Monitoring starts only for rows with UsingYn 1, using BeaconId and BeaconSeq.
            if (usingYn == 1){
                YlwApplication application = ((YlwApplication) context.getApplicationContext());
                application.startMonitoring(id, beaconSeq);
            }

            // Every row is stored, used or not; readers filter on UsingYn later.
            mdb.insertBeaconEvent(beaconSeq, valueSeq, id, type, eventSeq, eventType, pgmSeq, executeMethod, notiMessage, usingYn, notiYn, eventValidityTime);

        }
        mdb.close();
    }

    /**
     * The map is keyed by BeaconId, so if two used rows share an id, the later row's BeaconSeq
     * wins.
     */
    public HashMap<String, Integer> getActiveBeacons() {
        Log.i("skTest", "background service start");
        MessageDatabase mdb = MessageDatabase.getInstance(context);
        Cursor result = mdb.selectBeaconEvents();

        HashMap<String, Integer> trackingList = new HashMap<>();

        // An empty cursor gives an empty map.
        if (result.getCount() > 0) {

            do {
                if (result.getInt(result.getColumnIndex("UsingYn")) == 1)
                    trackingList.put(result.getString(result.getColumnIndex("BeaconId")), result.getInt(result.getColumnIndex("BeaconSeq")));
            } while (result.moveToNext());
        }

        result.close();
        mdb.close();

        return trackingList;
    }

    /**
     * Monitoring stops and the table is cleared before the new rows are added and monitored.
     */
    public void resetAndAddEvent(DataSet.Database result) {
        resetBeaconState();
        addBeaconEvent(result);
    }

    /**
     * Returns the message of the first matching row with NotiYn 1, or null. A match needs UsingYn
     * 1 and EventSeq 1 on entry or EventSeq 2 on exit.
     */
    public String getNotificationMessage(Region region, boolean isEntered) {
        PreferenceStore ps = new PreferenceStore(context);

        MessageDatabase mdb = MessageDatabase.getInstance(context);
        Cursor result = mdb.selectBeaconEventBySeq(region.getUniqueId());
        String notificationMessage = "";
        String[] beaconValueArr;

        if (result.getCount() > 0) {
            do {
                // The && binds tighter than ||, so UsingYn must be 1 in both the entry and the
                // exit case.
                if (result.getInt(result.getColumnIndex("UsingYn")) == 1 && (isEntered && result.getInt(result.getColumnIndex("EventSeq")) == 1 || !isEntered && result.getInt(result.getColumnIndex("EventSeq")) == 2)) {
                    int valueSeq = result.getInt(result.getColumnIndex("BeaconValueSeq"));
                    int rangeYn = result.getInt(result.getColumnIndex("TypeSeq"));

                    // This call also writes the time stamp, so it takes effect even when no
                    // message is returned.
                    beaconValueArr = buildBeaconValue(valueSeq, rangeYn);

                    Log.i("skTest", "beaconValueArr[0] " + beaconValueArr[0]);
                    Log.i("skTest", "beaconValueArr[1] " + beaconValueArr[1]);
                    Log.i("skTest", "beaconValueArr[2] " + beaconValueArr[2]);

                    String curKey = beaconValueArr[0];
                    String timeKeyLst = ps.getString("_YLWBEACON_TimeKeyList", "");
                    String lastEventInfoList;
                    // Each key is appended once to the list, followed by the ~, separator.
                    if (!timeKeyLst.contains(curKey)) {
                        timeKeyLst += curKey + "~,";
                        ps.putString("_YLWBEACON_TimeKeyList", timeKeyLst);
                    }

                    String vaildDate = result.getString(result.getColumnIndex("EventValidityTime"));
                    String pgmSeq = result.getString(result.getColumnIndex("PgmSeq"));
                    String executeMethod = result.getString(result.getColumnIndex("ExecuteMethod"));

                    // The stored string is key~,validity~,pgmSeq~,method, and it is overwritten by
                    // each matching row.
                    lastEventInfoList = curKey + "~," + vaildDate + "~," + pgmSeq + "~," + executeMethod;
                    Log.i("skTest", "BEACON_LASTEVENT: " + lastEventInfoList);
                    ps.putString("_YLWBEACON_LastEvent", lastEventInfoList);

                    // A row with NotiYn 0 still records its stamp and last event, then the loop
                    // moves on.
                    if (result.getInt(result.getColumnIndex("NotiYn")) == 1) {
                        notificationMessage = result.getString(result.getColumnIndex("NotiMessage"));

                        // An empty message falls back to the beacon_message1 string resource.
                        if (notificationMessage.equals("") || notificationMessage.isEmpty()) {
                            notificationMessage = context.getApplicationContext().getResources().getString(R.string.beacon_message1);
                        }
                        // Both handles are closed here because either return below leaves the
                        // loop.
                        result.close();
                        mdb.close();

                        // A type 2 event that already fired today gives no notification
                        if (beaconValueArr[1].equals("2") && beaconValueArr[2].equals("0"))
                            return null;

                        return notificationMessage;
                    }
                }
            } while (result.moveToNext());
        }
        // Reached when no matching row has NotiYn 1.
        result.close();
        mdb.close();

        return null;
    }

    public void resetBeaconState() {
        YlwApplication application = ((YlwApplication) context.getApplicationContext());
        application.stopMonitoring();

        MessageDatabase mdb = MessageDatabase.getInstance(context);
        mdb.clearBeaconEvents();

        mdb.close();
    }
}
