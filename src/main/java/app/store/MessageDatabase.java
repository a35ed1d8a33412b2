/*
 * Wraps one writable SQLite database taken from a shared helper and offers table-specific inserts,
 * updates, deletes and queries. Instances come from getInstance, which bumps a static openCount,
 * and close decrements it, closing the helper only at zero, so each getInstance needs one matching
 * close. MessageControl and PgmJump rows are keyed by the current SessionInfo fields, so inserts,
 * lookups and updates on them agree only while those fields stay unchanged. Methods returning a
 * Cursor leave it on the first row when not empty, and the caller must close it. beginTransaction
 * and endTransaction bracket a group of writes.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.config.SessionInfo;

import java.util.ArrayList;

public class MessageDatabase {
  private MobileErpDatabaseHelper helper;

  private SQLiteDatabase database;

  /**
   * Static count shared by every instance: getInstance calls not yet matched by close.
   */
  public static int openCount = 0;

  /**
   * Every instance uses the helper's single shared instance and asks it for a writable handle.
   */
  private MessageDatabase(Context context) {
    this.helper = MobileErpDatabaseHelper.getInstance(context);
    this.database = this.helper.getWritableDatabase();
  }

  /**
   * bgFlag picks which of two timestamp columns is read, aliased QueriedTime so callers read one
   * name either way. Arguments bind in the order serverIp, dsn, companySeq, empSeq, and
   * String.valueOf turns a null into the text "null".
   */
  private Cursor queryLastQueried(String empSeq,String dsn, String serverIp, int companySeq, boolean bgFlag) {
    String sql = "select " + (bgFlag ? "lastBgQueriedTime" : "lastQueriedTime") + " as QueriedTime from OrgEmployeeDPInfo where key_ServerIP = ? AND  key_DSN = ? AND companySeq = ? AND empSeq = ?";

    return this.database.rawQuery(sql, new String[] {String.valueOf(serverIp), String.valueOf(dsn), String.valueOf(companySeq), String.valueOf(empSeq)});
  }

  /**
   * Builds a new wrapper on every call rather than reusing one, and counts it.
   */
  public static MessageDatabase getInstance(Context context) {
    openCount++;
    return new MessageDatabase(context);
  }

  /**
   * Returns at most ten EmpSeqs rows, newest UsedTime first. Only dsn is bound; companySeq and
   * userSeq are written into the SQL text.
   */
  public Cursor selectRecentReceivers(String dsn, int companySeq, int userSeq) {
    String sql = "Select " + "EmpSeqs" + " from " + "CMPTYRecentReceivers" + " where " + "Dsn" + " = ? AND " + "CompanySeq" + " = " + companySeq + " AND " + "UserSeq" + " = " + userSeq + " ORDER BY " + "UsedTime" + " desc" + " LIMIT " + 10;
    Cursor cursor = this.database.rawQuery(sql, new String[] {String.valueOf(dsn)});

    if (cursor != null && cursor.getCount() != 0) {
      cursor.moveToFirst();
    }
    return cursor;
  }

  /**
   * INSERT OR REPLACE lets SQLite delete any row that clashes on a unique constraint before
   * inserting. usedTime is bound as its decimal string.
   */
  public void replaceRecentReceiver(String dsn, int companySeq, int userSeq, String empSeqs, long usedTime) {
    String sql = "insert or replace into " + "CMPTYRecentReceivers" + " (" + "Dsn" + ", " + "CompanySeq" + ", " + "UserSeq" + ", " + "EmpSeqs" + ", " + "UsedTime" + ") values\n( ?, " + companySeq + ", " + userSeq + ", ?, ?);";

    this.database.execSQL(sql, new Object[] {String.valueOf(dsn), String.valueOf(empSeqs), String.valueOf(usedTime)});
  }

  /**
   * Update-or-insert done as two statements, a count query then a write, which only touch the
   * timestamp column chosen by bgFlag.
   */
  public void upsertLastQueried(String empSeq,String queriedTime,String dsn,String serverIp,int companySeq,boolean bgFlag )
  {
    Cursor existing = queryLastQueried(empSeq, dsn, serverIp, companySeq, bgFlag);
    // Only the row count is needed, so the cursor is closed at once.
    int count = existing.getCount();
    existing.close();
    StringBuilder sqltmp;
    Object[] args;
    // An existing row has its timestamp overwritten. Otherwise a new row is inserted with the four
    // key columns and that one timestamp, and the other timestamp column takes the table default.
    if (count > 0) {
      sqltmp = new StringBuilder();
      sqltmp.append("update OrgEmployeeDPInfo set ");
      sqltmp.append(bgFlag ? "lastBgQueriedTime" : "lastQueriedTime");
      sqltmp.append(" = ? where key_ServerIP = ? AND  key_DSN = ? AND companySeq = ? AND empSeq = ?");
      args = new Object[] {String.valueOf(queriedTime), String.valueOf(serverIp), String.valueOf(dsn), String.valueOf(companySeq), String.valueOf(empSeq)};
    } else {
      sqltmp = new StringBuilder();
      sqltmp.append("insert into OrgEmployeeDPInfo (key_ServerIP, key_DSN, companySeq, empSeq, ");
      sqltmp.append(bgFlag ? "lastBgQueriedTime" : "lastQueriedTime");
      sqltmp.append(") values\n( ?, ?, ?, ?, ?);");
      args = new Object[] {String.valueOf(serverIp), String.valueOf(dsn), String.valueOf(companySeq), String.valueOf(empSeq), String.valueOf(queriedTime)};
    }
    String sql = sqltmp.toString();
    this.database.execSQL(sql, args);
  }

  /**
   * True when at least one MessageControl row matches the session's server, dsn and language key.
   */
  public boolean hasMessageControl() {
    String sql = "SELECT * FROM MessageControl WHERE " + "serverIP" + " = ? AND " + "dsn" + " = ? AND " + "languageSeq" + " = ?";
    Cursor rawQuery = this.database.rawQuery(sql, new String[] {String.valueOf(SessionInfo.sessionToken), String.valueOf(SessionInfo.dsnOper), String.valueOf(SessionInfo.appId)});
    boolean resFlag = rawQuery != null && (rawQuery.getCount() != 0);
    rawQuery.close();
    return resFlag;
  }

  public void clearBeaconEvents() {
    String sql = "DELETE FROM " + "BeaconEventManagement";
    this.database.execSQL(sql);
  }

  public void deleteConnectionInfo(String param) {
    String sql = "DELETE FROM " + "ConnectionInfoTable" + " WHERE " + "bis" + " = ?";

    this.database.execSQL(sql, new Object[] {String.valueOf(param)});
  }

  public void deleteFromTable(String table, String condition) {
    String sql = "DELETE FROM " + table + condition;
    this.database.execSQL(sql);
  }

  public void deletePgmJump(String wh) {
    String sql = "DELETE FROM " + "PgmJump" + ' ' + wh;
    this.database.execSQL(sql);
  }

  /**
   * Walks all matching rows and keeps the seq of the last one; returns 0 when none match.
   */
  public int getMainMessageSeq(int ismain) {
    String sql = "SELECT " + "seq" + " FROM " + "MessageControl" + " WHERE " + "serverIP" + " = ? AND " + "dsn" + " = ? AND " + "languageSeq" + " = ? AND " + "isMainMessage" + " = ?";
    Cursor cursor = this.database.rawQuery(sql, new String[] {String.valueOf(SessionInfo.sessionToken), String.valueOf(SessionInfo.dsnOper), String.valueOf(SessionInfo.appId), String.valueOf(ismain)});
    int msgSeq = 0;
    if (cursor != null && cursor.getCount() != 0) {
      cursor.moveToFirst();
      do {
        msgSeq = cursor.getInt(0);
      } while (cursor.moveToNext());
    }
    if (cursor != null) {
      cursor.close();
    }
    return msgSeq;
  }

  /**
   * Each argument maps to one column; executeMthod is stored under ExecuteMethod.
   */
  public void insertBeaconEvent(int beaconSeq, int beaconValueSeq,String beaconId,int beaconType,int eventSeq,String typeSeq, int pgmSeq, String executeMthod, String notiMsg, int usingYn,int notiYn,String eventValiTime) {
    ContentValues values = new ContentValues();
    values.put("BeaconSeq", Integer.valueOf(beaconSeq));
    values.put("BeaconValueSeq", Integer.valueOf(beaconValueSeq));
    values.put("BeaconId", beaconId);
    values.put("BeaconType", Integer.valueOf(beaconType));
    values.put("EventSeq", Integer.valueOf(eventSeq));
    values.put("TypeSeq", typeSeq);
    values.put("PgmSeq", Integer.valueOf(pgmSeq));
    values.put("ExecuteMethod", executeMthod);
    values.put("NotiMessage", notiMsg);
    values.put("UsingYn", Integer.valueOf(usingYn));
    values.put("NotiYn", Integer.valueOf(notiYn));
    values.put("EventValidityTime", eventValiTime);
    this.database.insert("BeaconEventManagement", null, values);
  }

  /**
   * Writes the same SessionInfo key fields that hasMessageControl, getMainMessageSeq and
   * updateMessageControl filter on.
   */
  public void insertMessageControl(int ismain, String lastDateTime) {
    ContentValues values = new ContentValues();
    values.put("serverIP", SessionInfo.sessionToken);
    values.put("dsn", SessionInfo.dsnOper);
    values.put("languageSeq", SessionInfo.appId);
    values.put("isMainMessage", Integer.valueOf(ismain));
    values.put("lastDateTime", lastDateTime);
    this.database.insert("MessageControl", null, values);
  }

  /**
   * Pairs columns[i] with values[i], so values must be at least as long as columns. seq is set
   * last and overrides any seq given in columns.
   */
  public void insertMessage(String[] columns, String[] values, int value) {
    ContentValues contentvalues = new ContentValues();

    for(int i = 0; i < columns.length; i++) {
      contentvalues.put(columns[i], values[i]);
    }

    contentvalues.put("seq", value);
    this.database.insert("Message",null, contentvalues);
  }

  /**
   * Keyed by dsnBis, not dsnOper as the MessageControl rows are.
   */
  public void insertPgmJump(String pgmSeq, String jumpSeq, String lastDateTime, String xml) {
    ContentValues values = new ContentValues();
    values.put("key_ServerIP", SessionInfo.sessionToken);
    values.put("key_DSN", SessionInfo.dsnBis);
    values.put("key_LanguageSeq", SessionInfo.appId);
    values.put("key_pgmSeq", pgmSeq);
    values.put("jumpSeq",  jumpSeq);
    values.put("LastDateTime", lastDateTime);
    values.put("xml",  xml);
    this.database.insert("PgmJump",null, values);
  }

  /**
   * types (with " VARCHAR" removed) and sys are placed verbatim before the column list and the
   * placeholder list, so a non-empty one must end with its own ", ". For example, table T, columns
   * {a, b}, values {x, null} and empty types and sys give "INSERT INTO T (a, b)  VALUES (?, ?)"
   * bound to x and "".
   */
  public void insertRow(String tableName, String[] columns, String[] values, String types, String sys)
  {
    String colStr = "";
    for (int i = 0; i < columns.length; i++)
    {
      // Adds ", " after every column except the last.
      colStr = columns.length + -1 != i ? colStr + columns[i] + ", " : colStr + columns[i];
    }

    String trimTypes = types.replace(" VARCHAR", "");
    String valStr = "";
    for (int i = 0; i < values.length; i++) {
      // Empty string replaces null in the caller's own array before binding.
      if (values[i] == null)

      {
        values[i] = "";
      }

      valStr = values.length + -1 != i ? valStr + "?, " : valStr + "?";
    }

    String sql = "INSERT INTO " + tableName + " (" + trimTypes + colStr + ") " + " VALUES (" + sys + valStr + ")";
    this.database.execSQL(sql, values);
  }

  /**
   * Returns every beacon event; the caller must close the cursor.
   */
  public Cursor selectBeaconEvents() {
    String sql = "Select * from " + "BeaconEventManagement";
    Cursor cursor = this.database.rawQuery(sql,null);
    if (cursor != null && cursor.getCount() != 0) {
      cursor.moveToFirst();
    }
    return cursor;
  }

  public Cursor selectBeaconEventBySeq(String param) {
    String sql = "Select * FROM " + "BeaconEventManagement" + " WHERE " + "BeaconSeq" + " = ?";
    Cursor cursor = this.database.rawQuery(sql, new String[] {String.valueOf(param)});
    if (cursor != null && cursor.getCount() != 0) {
      cursor.moveToFirst();
    }
    return cursor;
  }

  /**
   * Looks up the message, site and default texts for one seq and messageSeq pair; the caller must
   * close the cursor.
   */
  public Cursor selectMessage(int seq, String msgSeq) {
    String sql = "SELECT " + "message" + ", " + "messageSite" + ", " + "messageDefault" + " FROM " + "Message" + " WHERE " + "seq" + " = ? AND " + "messageSeq" + " = ?";

    Cursor cursor = this.database.rawQuery(sql, new String[] {String.valueOf(seq), String.valueOf(msgSeq)});
    if (cursor != null && cursor.getCount() != 0) {
      cursor.moveToFirst();
    }
    return cursor;
  }

  /**
   * table and condition are joined without a space, so condition must start with one, e.g. " WHERE
   * x = 1"; an empty condition selects all rows.
   */
  public Cursor selectTable(String table, String condition) {
    String sql = "Select * FROM " + table + condition;

    Cursor cursor = this.database.rawQuery(sql, null);
    if (cursor != null && cursor.getCount() != 0) {
      cursor.moveToFirst();
    }
    return cursor;
  }

  /**
   * Returns column one of the last matching row, or "" when there is none. As in selectTable,
   * conditionw needs a leading space.
   */
  public String selectStringColumn(String table, String column, String conditionw) {
    String sql = "SELECT " + column + " FROM " + table + conditionw;

    Cursor cursor = this.database.rawQuery(sql,null);
    String res = "";
    if (cursor != null && cursor.getCount() != 0) {
      cursor.moveToFirst();
      do {
        res = cursor.getString(0);
      }
      while (cursor.moveToNext());
    }
    if (cursor != null) {
      cursor.close();
    }

    return res;
  }

  /**
   * Only updates an existing row for the session key; if none exists nothing is written, so
   * insertMessageControl must have run first.
   */
  public void updateMessageControl( String lastDateTime){
    ContentValues values = new ContentValues();
    values.put("lastDateTime", lastDateTime);
    String whc = "serverIP" + " = ? AND " + "dsn" + " = ? AND " + "languageSeq" + " = ?";
    this.database.update("MessageControl", values, whc, new String[] {String.valueOf(SessionInfo.sessionToken), String.valueOf(SessionInfo.dsnOper), String.valueOf(SessionInfo.appId)});
  }

  public void beginTransaction()
  {
    this.database.beginTransaction();
  }

  /**
   * Only the helper is closed, and only once every instance has called close.
   */
  public void close() {
    openCount--;

    if (openCount == 0)
      this.helper.close();
  }

  /**
   * Always marks the transaction successful before ending it, so ending through here commits the
   * writes since beginTransaction.
   */
  public void endTransaction()
  {
    this.database.setTransactionSuccessful();
    this.database.endTransaction();
  }

  /**
   * One "?" per employee, with dsn bound first; for example, empSeq {e1, e2} gives "EmpSeq in (?,
   * ?)" with args [dsn, e1, e2]. The company, user and language numbers are written into the SQL
   * text.
   */
  public void deleteUsers(String dsn, int companySeq, int userSeq, int lanSeq, ArrayList<String> empSeq) {
    ArrayList<String> placeholders = new ArrayList<String>();
    Object[] args = new Object[empSeq.size() + 1];
    args[0] = String.valueOf(dsn);
    for (int i = 0; i < empSeq.size(); i++) {
      placeholders.add("?");
      args[i + 1] = String.valueOf(empSeq.get(i));
    }
    String sql = "DELETE FROM " + "CMPTYUsers" + " where " + "Dsn" + "= ?" + " and " + "CompanySeq" + " =" + companySeq + " and " + "UserSeq" + "=" + userSeq + " and " + "LanSeq" + " =" + lanSeq + " and " + "EmpSeq" + " in (" + TextUtils.join(", ", placeholders) + ")";
    this.database.execSQL(sql, args);
  }

  /**
   * Matches the stored EmpSeqs string exactly, across every dsn, company and user.
   */
  public void deleteRecentReceiver(String empSeqs) {
    String sql = "DELETE FROM " + "CMPTYRecentReceivers" + " WHERE " + "EmpSeqs" + " = ?";
    this.database.execSQL(sql, new Object[] {String.valueOf(empSeqs)});
  }

  /**
   * Returns null when no row exists. A row whose chosen timestamp column is empty also yields
   * null, so callers can't tell the two cases apart.
   */
  public String getLastQueried(String empSeq,String dsn,String serverIp,int companySeq,boolean bgFlag) {
    Cursor cursor = queryLastQueried(empSeq, dsn, serverIp, companySeq, bgFlag);
    if (cursor.getCount() > 0) {
      cursor.moveToFirst();
      int toReturn = cursor.getColumnIndex("QueriedTime");
      String queriedTime = cursor.getString(toReturn);
      cursor.close();
      return queriedTime;
    }
    cursor.close();
    return null;
  }

  public void insertOrReplace(String tableName,ContentValues contentValues)
  {
    // 5 is SQLiteDatabase.CONFLICT_REPLACE: a row that clashes on a unique constraint is replaced.
    this.database.insertWithOnConflict(tableName, null, contentValues, 5);
  }
}
