/*
 * Loads password and login-lockout settings from the first row of the first table in a result set
 * into static fields, so each construction replaces the values seen everywhere in the process.
 */
package app.config;

import app.model2.DataSet;

public class PasswordPolicy {
    public static int pwdMixed;
    public static int pwdMinLen;
    public static int maxLoginFailCnt;
    public static int maxLoginFailToMin;
    public static int pwdHistoryCnt;
    public static int sendPwd;
    public static String adminMailAddr = "";

    public PasswordPolicy(DataSet.Database result) {

        DataSet.Table table = result.tables.item(0);
        DataSet.Row row = table.rows.item(0);

        // Integer.parseInt has no fallback: a null or non-numeric column throws
        // NumberFormatException, and the fields assigned before it stay changed.
        pwdMixed             = Integer.parseInt(row.getValueByColumn("PwdMixed"));
        pwdMinLen            = Integer.parseInt(row.getValueByColumn("PwdMinLen"));
        maxLoginFailCnt      = Integer.parseInt(row.getValueByColumn("MaxLoginFailCnt"));
        maxLoginFailToMin    = Integer.parseInt(row.getValueByColumn("MaxLoginFailToMin"));
        pwdHistoryCnt        = Integer.parseInt(row.getValueByColumn("PwdHistoryCnt"));
        sendPwd              = Integer.parseInt(row.getValueByColumn("SendPwd"));
        adminMailAddr        = row.getValueByColumn("AdminMailAddr");
    }
}
