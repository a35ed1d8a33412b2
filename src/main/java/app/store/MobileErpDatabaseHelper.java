/*
 * Defines and migrates the app's local SQLite schema through Android's SQLiteOpenHelper. A new
 * database file goes through onCreate, which creates the base tables and then calls the same step
 * methods that onUpgrade uses, so both paths end at the schema for DB_VERSION. A file with a lower
 * stored version goes through onUpgrade, whose fall-through switch runs every step from that
 * version up to the newest one. The steps share no state besides the SQLiteDatabase passed in.
 * Several steps alter tables made by earlier ones, so their call order matters on both paths.
 */
package app.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MobileErpDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Schema version written into the database file; SQLiteOpenHelper compares it with the stored
     * version to choose onCreate or onUpgrade. Raising it needs a new case at the end of the
     * onUpgrade switch and a matching call at the end of onCreate, otherwise new and upgraded
     * databases end up with different schemas.
     */
    private static final int DB_VERSION = 19;
    /**
     * File name of the database inside the app's private database directory; changing it would
     * open a new, empty database instead of migrating the old one.
     */
    private static final String DB_NAME = "YLW_MobileErp.db";

    /**
     * Cached helper that getInstance fills on its first call and returns on every later call.
     */
    private static MobileErpDatabaseHelper instance;

    /**
     * Builds the helper with the application context rather than the caller's context, so the
     * cached object does not hold on to an Activity. All callers of this method share one helper
     * for the database file.
     */
    public static MobileErpDatabaseHelper getInstance(Context context) {
        if (instance == null)
            instance = new MobileErpDatabaseHelper(context.getApplicationContext());

        return instance;
    }

    /**
     * The null cursor factory makes SQLite use its default cursors; the version argument is what
     * triggers onCreate or onUpgrade when the database is first opened.
     */
    public MobileErpDatabaseHelper(Context context) {
        super(context,
                DB_NAME,
                null,
                DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        //region 공통 테이블

        String sql = "CREATE TABLE ServiceInfo ("
                + "serviceName VARCHAR, "
                + "tableName VARCHAR, "
                + "lastUpdateTime VARCHAR)";
        db.execSQL(sql);

        // Created with pgmFavName already present, which is why onCreate does not call
        // addFormManagementPgmFavNameColumn: SQLite rejects ALTER TABLE ADD COLUMN for a column
        // that already exists.
        sql = "CREATE TABLE FormManagement(" +
                "serverIP VARCHAR, " +
                "dsn VARCHAR, " +
                "languageSeq VARCHAR, " +
                "pgmSeq VARCHAR, " +
                "pgmFavName VARCHAR, " +
                "userSeq VARCHAR, " +
                "isFavorite VARCHAR, " +
                "lastOpenedDate DATETIME, " +
                "priority INTEGER, " +
                "isOpen INTEGER)";
        db.execSQL(sql);

        sql = "CREATE TABLE ControlCodeHelpItemTable(" +
                "key_serverIP VARCHAR, " +
                "key_dsn VARCHAR, " +
                "key_pgmSeq VARCHAR, " +
                "key_languageSeq VARCHAR, " +
                "ControlName VARCHAR, " +
                "code VARCHAR, " +
                "text VARCHAR, " +
                "IsUse VARCHAR)";
        db.execSQL(sql);

        // Gets one seeded row naming ControlCodeHelpItemTable; on a freshly created table
        // AUTOINCREMENT assigns it seq 1.
        sql = "CREATE TABLE FormTableList(" +
                "seq INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " +
                "name VARCHAR)";
        db.execSQL(sql);
        sql = "INSERT INTO FormTableList (name) VALUES ('ControlCodeHelpItemTable')";
        db.execSQL(sql);

        // New installs create RecentlyUsedCodehelpMode here, while databases upgraded from version
        // 8 or lower get it through addRecentlyUsedCodehelpColumns.
        createRecentlyUsedCodehelpModeTable(db);

        // Already holds pgmSeq, isFavourite and favOrder, so onCreate must not run
        // addRecentlyUsedCodehelpColumns, which would try to add the same three columns again and
        // fail.
        sql = "CREATE TABLE RecentlyUsedCodehelp ("
                + "serverIP VARCHAR, "
                + "dsn VARCHAR, "
                + "userSeq VARCHAR, "
                + "languageSeq VARCHAR, "
                + "CompanySeq INTEGER, "
                + "CodeHelpSeq INTEGER, "
                + "CodeHelpName VARCHAR, "
                + "CodeHelpCode INTEGER, "
                + "LastDateTime VARCHAR, "
                + "Pronunciation VARCHAR, "
                + "rowInfo VARCHAR, "
                + "pgmSeq VARCHAR, "
                + "isFavourite INTEGER, "
                + "favOrder INTEGER)";
        db.execSQL(sql);

        sql = "CREATE TABLE CodeHelpQueryTitle ("
                + "serverIP VARCHAR, "
                + "dsn VARCHAR, "
                + "userSeq VARCHAR, "
                + "languageSeq VARCHAR, "
                + "CompanySeq VARCHAR, "
                + "CodeHelpSeq INTEGER, "
                + "lastReceivedDate VARCHAR, "
                + "xml VARCHAR)";
        db.execSQL(sql);

        sql = "CREATE TABLE MessageControl ("
                + "seq INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, "
                + "serverIP VARCHAR, "
                + "dsn VARCHAR, "
                + "languageSeq VARCHAR, "
                + "isMainMessage VARCHAR, "
                + "lastDatetime VARCHAR)";
        db.execSQL(sql);

        // Message.seq is a plain INTEGER with no declared link to MessageControl.seq;
        // clearMessageTables empties the two tables together.
        sql = "CREATE TABLE Message ("
                + "seq INTEGER, "
                + "languageSeq VARCHAR, "
                + "messageSeq VARCHAR, "
                + "message VARCHAR, "
                + "messageSite VARCHAR, "
                + "messageDefault VARCHAR, "
                + "messageType VARCHAR)";
        db.execSQL(sql);

        sql = "CREATE TABLE ColumnSetTable (" +
                "SetSeq INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "key_ServerIP VARCHAR, " +
                "key_DSN VARCHAR, " +
                "key_UserSeq VARCHAR, " +
                "key_PgmSeq VARCHAR, " +
                "key_LanguageSeq VARCHAR, " +
                "ControlSeq VARCHAR, " +
                "ColumnSetType INTEGER)";
        db.execSQL(sql);

        sql = "CREATE TABLE ColumnSetItemTable (" +
                "SetSeq VARCHAR, " +
                "ColSeq VARCHAR, " +
                "Value VARCHAR, " +
                "columnWidth VARCHAR)";
        db.execSQL(sql);

        sql = "CREATE TABLE DataCaptureInfo (" +
                "DataSeq INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " +
                "DataTitle VARCHAR, FormSeq VARCHAR, " +
                "LastDate VARCHAR)";
        db.execSQL(sql);

        sql = "CREATE TABLE FormUpdate (" +
                "key_ServerIP VARCHAR, " +
                "key_DSN VARCHAR, " +
                "key_LanguageSeq VARCHAR, " +
                "key_PgmSeq VARCHAR, " +
                "LastDateTime INTEGER, " +
                "comboSource VARCHAR)";
        db.execSQL(sql);

        sql = "CREATE TABLE FormFavorite (" +
                "key_ServerIP VARCHAR, " +
                "key_DSN VARCHAR, " +
                "key_LanguageSeq VARCHAR, " +
                "key_PgmSeq VARCHAR, " +
                "pgmName VARCHAR, " +
                "priority INTEGER)";
        db.execSQL(sql);

        sql = "CREATE TABLE PgmJump(" +
                "key_ServerIP VARCHAR, " +
                "key_DSN VARCHAR, " +
                "key_LanguageSeq VARCHAR, " +
                "key_pgmSeq VARCHAR, " +
                "jumpSeq VARCHAR, " +
                "LastDateTime VARCHAR, " +
                "xml VARCHAR)";
        db.execSQL(sql);

        // UserSetHidden is declared without a type, so SQLite gives that column no type affinity
        // and stores each value as it is given.
        sql = "CREATE TABLE UserSetControlTable (" +
                "key_ServerIP VARCHAR, " +
                "key_DSN VARCHAR, " +
                "key_UserSeq VARCHAR, " +
                "key_PgmSeq VARCHAR, " +
                "key_LanguageSeq VARCHAR, " +
                "ControlSeq VARCHAR, " +
                "UserSetHidden, " +
                "UserSetValue VARCHAR, " +
                "UserSetValueCd VARCHAR)";
        db.execSQL(sql);

        sql = "CREATE TABLE BarSelectionTable (" +
                "SetSeq INTEGER, " +
                "GroupingControlSeq VARCHAR, " +
                "QuantityControlSeq VARCHAR, " +
                "GroupingValues VARCHAR)";
        db.execSQL(sql);

        sql = "CREATE TABLE LineSelectionTable (" +
                "SetSeq INTEGER, " +
                "GroupingControlSeq VARCHAR, " +
                "GroupingDateSeq VARCHAR, " +
                "QuantityControlSeq VARCHAR, " +
                "GroupingValues VARCHAR)";
        db.execSQL(sql);

        sql = "CREATE TABLE DataCaptureItem(" +
                "DataSeq VARCHAR, " +
                "Title VARCHAR, " +
                "Value VARCHAR)";
        db.execSQL(sql);

        sql = "CREATE TABLE DataCapture (" +
                "DataSeq INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " +
                "key_ServerIP VARCHAR, " +
                "key_DSN VARCHAR, " +
                "key_UserSeq VARCHAR, " +
                "key_PgmSeq VARCHAR, " +
                "key_LanguageSeq VARCHAR, " +
                "LastDate VARCHAR)";
        db.execSQL(sql);

        sql = "CREATE TABLE _SCAGetPage2 (" +
                "PgmID VARCHAR, " +
                "PgmName VARCHAR, " +
                "PgmSeq VARCHAR, " +
                "DlgType VARCHAR)";
        db.execSQL(sql);

        // IsCollapsed is part of the create statement here, matching the column that onUpgrade
        // adds for stored versions below 3.
        sql = "CREATE TABLE CollapsedHeaderTable (" +
                "key_ServerIP VARCHAR, " +
                "key_DSN VARCHAR, " +
                "key_UserSeq VARCHAR, " +
                "key_PgmSeq VARCHAR, " +
                "key_LanguageSeq VARCHAR, " +
                "ControlSeq VARCHAR, " +
                "IsCollapsed VARCHAR)";
        db.execSQL(sql);

        sql = "CREATE TABLE PieSelectionTable (" +
                "SetSeq INTEGER, " +
                "GroupingControlSeq VARCHAR, " +
                "QuantityControlSeq VARCHAR, " +
                "GroupingValues VARCHAR)";
        db.execSQL(sql);

        //endregion

        createBubbleSelectionTable(db);
        // The remaining calls follow the same order as the onUpgrade switch, so a new install gets
        // the same tables and columns as a fully upgraded one.
        createConnectionInfoTable(db);
        createEmployeeThumbnailInfoTable(db);
        createDemoRatingInfoTable(db);
        addFormManagementFormInfoColumn(db);
        addFormUpdateFormInfoColumn(db);
        createBeaconEventManagementTable(db);
        createOrgEmployeeDPInfoTable(db);
        // On a new database both message tables are still empty, so this deletes nothing; it is
        // kept so the sequence matches the upgrade path.
        clearMessageTables(db);
        // Must come after createOrgEmployeeDPInfoTable, because ALTER TABLE fails on a table that
        // does not exist yet.
        addOrgEmployeeDPInfoBgTimeColumn(db);
        createCodehelpPercentModeTable(db);
        createCMPTYTables(db);
        createCMPTYUserSyncTable(db);
        // Depends on both earlier CMPTY steps: it alters CMPTYUsers and then empties
        // CMPTYUserSyncTable.
        addCMPTYUsersColumns(db);
        createServerSettingTables(db);
    }

    /**
     * SQLiteOpenHelper calls this inside a transaction, so if any statement throws, the stored
     * version stays unchanged. The two if blocks handle stored versions below 2 and below 3. The
     * switch then starts at the stored version and falls through with no break until case 18.
     * Example: oldVersion 12 runs clearMessageTables, then the steps for 13 to 18, ending with
     * createServerSettingTables; oldVersion 18 runs only createServerSettingTables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion < 2) {
            createBubbleSelectionTable(db);
        }

        if (oldVersion < 3) {
            // After the column is added, every existing row gets IsCollapsed '1'. Without this
            // update those rows would hold NULL.
            String sql = "ALTER TABLE CollapsedHeaderTable ADD COLUMN IsCollapsed VARCHAR";
            db.execSQL(sql);
            sql = "UPDATE CollapsedHeaderTable SET IsCollapsed='1'";
            db.execSQL(sql);
        }

        switch (oldVersion) {
            // Cases 0 to 3 share their first step because the if blocks above already applied the
            // changes for versions below 3.
            case 0:
            case 1:
            case 2:
            case 3:
                createConnectionInfoTable(db);
            case 4:
                createEmployeeThumbnailInfoTable(db);
            case 5:
                createDemoRatingInfoTable(db);
            case 6:
                addFormManagementFormInfoColumn(db);
            case 7:
                addFormUpdateFormInfoColumn(db);
            case 8:
                // Besides adding three columns, this step also creates RecentlyUsedCodehelpMode,
                // which onCreate makes directly.
                addRecentlyUsedCodehelpColumns(db);
            case 9:
                createBeaconEventManagementTable(db);
            case 10:
                addFormManagementPgmFavNameColumn(db);
            case 11:
                createOrgEmployeeDPInfoTable(db);
            case 12:
                clearMessageTables(db);
            case 13:
                addOrgEmployeeDPInfoBgTimeColumn(db);
            case 14:
                createCodehelpPercentModeTable(db);
            case 15:
                createCMPTYTables(db);
            case 16:
                createCMPTYUserSyncTable(db);
            case 17:
                addCMPTYUsersColumns(db);
            case 18:
                createServerSettingTables(db);
                // The break after the newest step ends the fall-through. A stored version of 19 or
                // higher goes to default and changes nothing.
                break;
            default:
                break;
        }
    }

    /**
     * ALTER TABLE ADD COLUMN leaves formInfoData NULL in rows that already exist.
     */
    private void addFormManagementFormInfoColumn(SQLiteDatabase db) {
        String sql = "ALTER TABLE FormManagement ADD COLUMN formInfoData VARCHAR";
        db.execSQL(sql);
    }

    private void addFormUpdateFormInfoColumn(SQLiteDatabase db) {
        String sql = "ALTER TABLE FormUpdate ADD COLUMN formInfoData VARCHAR";
        db.execSQL(sql);
    }

    /**
     * Adds three columns one statement at a time, then creates the mode table. If the database
     * already has any of these columns, that statement throws and the whole upgrade is rolled
     * back.
     */
    private void addRecentlyUsedCodehelpColumns(SQLiteDatabase db) {
        String sql = "ALTER TABLE RecentlyUsedCodehelp ADD COLUMN pgmSeq VARCHAR";
        db.execSQL(sql);

        sql = "ALTER TABLE RecentlyUsedCodehelp ADD COLUMN isFavourite INTEGER";
        db.execSQL(sql);

        sql = "ALTER TABLE RecentlyUsedCodehelp ADD COLUMN favOrder INTEGER";
        db.execSQL(sql);

        createRecentlyUsedCodehelpModeTable(db);
    }

    /**
     * OrgEmployeeDPInfo must already exist, so on both paths this runs after
     * createOrgEmployeeDPInfoTable. Existing rows get NULL for lastBgQueriedTime.
     */
    private void addOrgEmployeeDPInfoBgTimeColumn(SQLiteDatabase db) {
        String sql = "ALTER TABLE OrgEmployeeDPInfo ADD COLUMN lastBgQueriedTime VARCHAR";
        db.execSQL(sql);
    }

    /**
     * Declares no key, so identical beacon rows can be inserted more than once.
     */
    private void createBeaconEventManagementTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE BeaconEventManagement ("
                + "BeaconSeq INTEGER, "
                + "BeaconValueSeq INTEGER, "
                + "BeaconId VARCHAR, "
                + "BeaconType INTEGER, "
                + "EventSeq INTEGER, "
                + "TypeSeq VARCHAR, "
                + "PgmSeq INTEGER, "
                + "ExecuteMethod VARCHAR, "
                + "NotiMessage VARCHAR, "
                + "UsingYn INTEGER, "
                + "NotiYn INTEGER, "
                + "EventValidityTime VARCHAR)");
    }

    private void addFormManagementPgmFavNameColumn(SQLiteDatabase db) {
        String sql = "ALTER TABLE FormManagement ADD COLUMN pgmFavName VARCHAR";
        db.execSQL(sql);
    }

    /**
     * The composite primary key allows one row per server, DSN, company and employee. A plain
     * INSERT of a duplicate key fails unless a conflict clause is used.
     */
    private void createOrgEmployeeDPInfoTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE OrgEmployeeDPInfo ("
                + "key_ServerIP VARCHAR, "
                + "key_DSN VARCHAR, "
                + "companySeq INTEGER, "
                + "empSeq INTEGER, "
                + "lastQueriedTime VARCHAR, "
                + "PRIMARY KEY("
                + "key_ServerIP,"
                + "key_DSN,"
                + "companySeq,"
                + "empSeq))");
    }

    /**
     * Deletes the rows and keeps both tables and their definitions.
     */
    private void clearMessageTables(SQLiteDatabase db) {
        db.execSQL("DELETE FROM MessageControl");
        db.execSQL("DELETE FROM Message");
    }

    private void createBubbleSelectionTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE BubbleSelectionTable ("
                + "SetSeq INTEGER, "
                + "GroupingControlSeq VARCHAR, "
                + "QuantityX VARCHAR, "
                + "QuantityY VARCHAR, "
                + "QuantityZ VARCHAR, "
                + "GroupingValues VARCHAR)");
    }

    /**
     * Has the same three text columns as ServerSettingTable but no id column.
     */
    private void createConnectionInfoTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE ConnectionInfoTable ("
                + "bis VARCHAR, "
                + "oper VARCHAR, "
                + "conn VARCHAR)");
    }

    /**
     * Has the same first five columns as OrgEmployeeDPInfo but no primary key, so repeated rows
     * for one employee are allowed.
     */
    private void createEmployeeThumbnailInfoTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE EmployeeThumbnailInfo ("
                + "key_ServerIP VARCHAR, "
                + "key_DSN VARCHAR, "
                + "companySeq INTEGER, "
                + "empSeq INTEGER, "
                + "lastQueriedTime VARCHAR)");
    }

    private void createDemoRatingInfoTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE DemoRatingInfo ("
                + "demoSeq VARCHAR, "
                + "uniqueSeq VARCHAR, "
                + "rating INTEGER , "
                + "isModule INTEGER)");
    }

    /**
     * The seven-column key holds one Mode per server, DSN, user, company, code help, control and
     * program.
     */
    public void createCodehelpPercentModeTable(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE CodehelpPercentMode ("
                + "ServerIP VARCHAR, "
                + "Dsn VARCHAR, "
                + "UserSeq VARCHAR, "
                + "CompanySeq INTEGER, "
                + "CodeHelpSeq INTEGER, "
                + "ControlSeq INTEGER, "
                + "PgmSeq VARCHAR, "
                + "Mode VARCHAR, "
                + "PRIMARY KEY(ServerIP, Dsn, UserSeq, CompanySeq, CodeHelpSeq, ControlSeq, PgmSeq))");
    }

    /**
     * CMPTYRecentReceivers includes EmpSeqs, a single text value, in its key. Uniqueness is
     * therefore judged on that whole string, not on each employee number inside it.
     */
    public void createCMPTYTables(SQLiteDatabase db) {
        String sql = "CREATE TABLE CMPTYUsers ("
                + "Dsn VARCHAR, "
                + "CompanySeq INTEGER, "
                + "UserSeq INTEGER, "
                + "LanSeq INTEGER, "
                + "EmpSeq INTEGER, "
                + "Name VARCHAR, "
                + "PRIMARY KEY(Dsn, LanSeq, CompanySeq, UserSeq, EmpSeq))";

        db.execSQL(sql);
        sql = "CREATE TABLE CMPTYRecentReceivers ("
                + "Dsn VARCHAR, "
                + "CompanySeq INTEGER, "
                + "UserSeq INTEGER, "
                + "EmpSeqs VARCHAR, "
                + "UsedTime VARCHAR, "
                + "PRIMARY KEY(Dsn, CompanySeq, UserSeq, EmpSeqs))";

        db.execSQL(sql);
    }

    /**
     * Declares no key, so the same combination of values can be stored more than once.
     */
    public void createRecentlyUsedCodehelpModeTable(SQLiteDatabase db) {

        String sql = "CREATE TABLE RecentlyUsedCodehelpMode ("
                + "serverIP VARCHAR, "
                + "dsn VARCHAR, "
                + "userSeq VARCHAR, "
                + "languageSeq VARCHAR, "
                + "CompanySeq INTEGER, "
                + "CodeHelpSeq INTEGER, "
                + "ControlSeq INTEGER, "
                + "pgmSeq VARCHAR)";
        db.execSQL(sql);
    }

    /**
     * Holds one SyncDate per Dsn, LanSeq, CompanySeq and UserSeq, the same key order used by
     * CMPTYUsers without EmpSeq.
     */
    public void createCMPTYUserSyncTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE CMPTYUserSyncTable ("
                + "Dsn VARCHAR, "
                + "CompanySeq INTEGER, "
                + "UserSeq INTEGER, "
                + "LanSeq INTEGER, "
                + "SyncDate VARCHAR, "
                + "PRIMARY KEY(Dsn, LanSeq, CompanySeq, UserSeq))";

        db.execSQL(sql);
    }

    /**
     * SQLite does not enforce the NVARCHAR lengths, and existing rows get NULL in all five new
     * columns. The sync table is then emptied, so no SyncDate from before the new columns is kept.
     */
    public void addCMPTYUsersColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE CMPTYUsers ADD COLUMN DeptSeq INTEGER");
        db.execSQL("ALTER TABLE CMPTYUsers ADD COLUMN DeptName NVARCHAR(20)");
        db.execSQL("ALTER TABLE CMPTYUsers ADD COLUMN UserNameInitialSound NVARCHAR(20)");
        db.execSQL("ALTER TABLE CMPTYUsers ADD COLUMN DeptNameInitialSound NVARCHAR(50)");
        db.execSQL("ALTER TABLE CMPTYUsers ADD COLUMN IsOn VARCHAR");

        db.execSQL("DELETE FROM CMPTYUserSyncTable");
    }

    /**
     * Creates three tables linked by ids: each CompanyInfoTable row names a ServerSettingTable
     * row, and each UserInfoTable row names a CompanyInfoTable row.
     */
    public void createServerSettingTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE ServerSettingTable ("
                + "ServerSettingId INTEGER  PRIMARY KEY  AUTOINCREMENT NOT NULL UNIQUE, "
                + "bis VARCHAR, "
                + "oper VARCHAR, "
                + "conn VARCHAR)");

        db.execSQL("CREATE TABLE CompanyInfoTable ("
                + "CompanyInfoID INTEGER PRIMARY KEY  AUTOINCREMENT NOT NULL UNIQUE, "
                + "CompanySeq INTEGER, "
                + "CompanyName VARCHAR,"
                + "ServerSettingId INTEGER, "
                + " FOREIGN KEY(ServerSettingId) REFERENCES ServerSettingTable(ServerSettingId))");

        // The key (UserSeq, CompanyInfoID) lets the same UserSeq appear once under each company
        // entry.
        db.execSQL("CREATE TABLE UserInfoTable ("
                + "CompanyInfoID INTEGER, "
                + "UserSeq INTEGER , "
                + "UserName VARCHAR, "
                + "PRIMARY KEY(UserSeq, CompanyInfoID), "
                + "FOREIGN KEY(CompanyInfoID) REFERENCES CompanyInfoTable(CompanyInfoID))");
    }
}
