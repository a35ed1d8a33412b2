/*
 * Copies session data from the login result set into static fields that the rest of the process
 * reads, so a new SessionInfo overwrites what any earlier one stored. It reads row 0 of
 * _SCAGetLogin for user and company numbers, _SCAGetLogin1 for login id and password type,
 * _SCOMGetLogin for organisation units when UserType is 1001, and each row of _SCAGetLogin3 for
 * the DSN values. Before any construction the fields hold their declared defaults, such as
 * companySeq 1 and loginSeq "0".
 */
package app.config;

import android.util.Log;

import app.model2.DataSet;
import app.util.DataSetHelper;

public class SessionInfo {
    public static String sessionToken ="";
    public static String sessionKey = "";


    public static int appId;
    public static int userSeq; // 유저고유번호
    public static int companySeq = 1;
    public static int empSeq; // 사원번호
    public static String slipUnit = "";
    public static String accUnit = "";
    public static String fileServerDir = "";

    public static String loginSeq = "0";

    public static String loginId = "";
    public static String passwordType = "";
    public static String deptSeq = "";
    public static int posSeq = 1;
    public static String wkDeptSeq = "";
    public static String factUnit = "";
    public static String bizUnit = "";
    public static String dsnBis = "";
    public static String dsnOper = "";

    public static String clientId = "android_default";

    public static String langCode = "1";
    public static String unitType = "1";

    public static String dbType = "1";

    public SessionInfo(DataSet.Database result){


        String tableName2 = "_SCAGetLogin";
        DataSet.Table table = result.tables.getTable(tableName2);

        userSeq = DataSetHelper.parseIntOr(table.rows.item(0).getValueByColumn("UserSeq"),0);
        String password = table.rows.item(0).getValueByColumn("Password");
        Log.i("testLog1", "BaseUserValue CompanySeq : " + table.rows.item(0).getValueByColumn("CompanySeq"));
        // CompanySeq is the one value here parsed with 1 as its fallback, matching the field's
        // default; UserSeq and EmpSeq use 0.
        companySeq = DataSetHelper.parseIntOr(table.rows.item(0).getValueByColumn("CompanySeq"), 1);
        empSeq = DataSetHelper.parseIntOr(table.rows.item(0).getValueByColumn("EmpSeq"),0);
        String dsn = table.rows.item(0).getValueByColumn("Dsn");
        fileServerDir = table.rows.item(0).getValueByColumn("FileServerDir");
        String connInfoWell = table.rows.item(0).getValueByColumn("ConnInfoWell");

        String tableName3 = "_SCAGetLogin1";
        DataSet.Table table1 = result.tables.getTable(tableName3);
        Log.i("testLog1", "size : " + result.tables.size() +"bool : "+ table1.columns.hasColumn("LoginSeq") );
        // LoginSeq is read only when more than one table came back and the column exists;
        // otherwise it keeps its earlier value, "0" by default. LoginID and PasswordType below are
        // read without that guard.
        if( result.tables.size() > 1 ) {
            if (table1.columns.hasColumn("LoginSeq")) {
                loginSeq = table1.rows.item(0).getValueByColumn("LoginSeq");
            }
        }
        loginId = table1.rows.item(0).getValueByColumn("LoginID");
        passwordType = table1.rows.item(0).getValueByColumn("PasswordType");

        // equals is called on the stored UserType, so it must not be null. For any other user type
        // the unit fields below are not touched and keep their earlier values.
        if( table.rows.item(0).getValueByColumn("UserType").equals("1001")) {

            String tableName4 = "_SCOMGetLogin";
            DataSet.Table table2 = result.tables.getTable(tableName4);

            slipUnit = table2.rows.item(0).getValueByColumn("SlipUnit");
            accUnit = table2.rows.item(0).getValueByColumn("AccUnit");
            deptSeq = table2.rows.item(0).getValueByColumn("DeptSeq");
            wkDeptSeq = table2.rows.item(0).getValueByColumn("WkDeptSeq");
            factUnit = table2.rows.item(0).getValueByColumn("FactUnit");
            bizUnit = table2.rows.item(0).getValueByColumn("BizUnit");
            // PosSeq falls back to 0 here, not to the field's default of 1.
            posSeq = DataSetHelper.parseIntOr(table2.rows.item(0).getValueByColumn("PosSeq"), 0);
        }

        String tableName5 = "_SCOMGetLogin1";
        DataSet.Table table3 = result.tables.getTable(tableName5);
        for( int i = 0; i < table3.rows.size(); i++){

            int envSeq = DataSetHelper.parseIntOr(table3.rows.item(i).getValueByColumn("EnvSeq"),0);
            String envValue = table3.rows.item(i).getValueByColumn("EnvValue");

        }

        String tableName6 = "_SCAGetLogin3";
        DataSet.Table table4 = result.tables.getTable(tableName6);
        DataSetHelper.logDataTable(table4);
        for( int i = 0; i < table4.rows.size(); i++) {

            // A DBType that parses to 0 or to a code not listed matches no case; if several rows
            // share a code, the last one wins.
            int dbType = DataSetHelper.parseIntOr(table4.rows.item(i).getValueByColumn("DBType"),0);
            switch (dbType) {
                case 158001:
                    Log.i("testLog1","BaseUserValue 158001");
                    Log.i("testLog1","BaseUserValue sett DsnOper A : "+ dsnOper );
                    dsnOper = table4.rows.item(i).getValueByColumn("Dsn");
                    Log.i("testLog1","BaseUserValue sett DsnOper B : "+ dsnOper );
                    break;

                case 158002:
                    Log.i("testLog1","BaseUserValue 158002");
                    Log.i("testLog1","BaseUserValue sett DsnBis A : "+ dsnBis );
                    dsnBis = table4.rows.item(i).getValueByColumn("Dsn");
                    Log.i("testLog1","BaseUserValue sett DsnBis B : "+ dsnBis );
                    break;
                case 158003:
                    dsn = table4.rows.item(i).getValueByColumn("Dsn");
                    break;

                case 158004:
                    dsn = table4.rows.item(i).getValueByColumn("Dsn");
                    break;
            }

        }
    }

}
