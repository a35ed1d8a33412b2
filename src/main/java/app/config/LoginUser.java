/*
 * Fills a user object from the tables of a login result set. loadLoginData reads row 0 of
 * _SCAGetLogin, _SCAGetLogin1 and _SCAGetLogin3, reads _SCOMGetLogin in a way that depends on
 * UserType, and walks every row of _SCOMGetLogin1 by its EnvSeq code. The fields it sets are
 * userName, companyName and, for UserType 1001, deptName, which the getters return; before the
 * call those fields are null unless a setter or a direct write has set them.
 */
package app.config;

import java.io.Serializable;

import app.model2.DataSet;
import app.util.DataSetHelper;

public class LoginUser implements Serializable {

    public String deptName;
    public String userName;
    public String companyName;


    public String getCompanyName() {
        return companyName;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getUserName(){ return userName; }



    public void setCustSeq(int custSeq) {
    }

    public void setCustName(String custName) {
    }

    public void setLoginType(String loginType) {
    }

    public void setServerType(String serverType) {
    }


    public void setDeptName(String value){
        deptName = value;
    }

    public void setCompanyName(String value){
        companyName = value;
    }

    /**
     * Reads the tables in a fixed order and needs each named table present with a first row,
     * except _SCOMGetLogin, whose row 0 is read only for UserType 1001, and _SCOMGetLogin1, which
     * may have any number of rows.
     */
    public void loadLoginData(DataSet.Database result){
        this.setLoginType("PHONE");

        String tableName1 = "_SCAGetLogin";
        DataSet.Table table = result.tables.getTable(tableName1);

        // Every column of _SCAGetLogin is taken from row 0; any later rows are never read.
        String userId = table.rows.item(0).getValueByColumn("UserId");
        this.userName = table.rows.item(0).getValueByColumn("UserName");
        // Integer columns go through DataSetHelper.parseIntOr with 0 as the fallback argument,
        // while text columns are kept as returned.
        int userSeq = DataSetHelper.parseIntOr(table.rows.item(0).getValueByColumn("UserSeq"),0);
        String password = table.rows.item(0).getValueByColumn("Password");
        String email = table.rows.item(0).getValueByColumn("Email");
        String jpName = table.rows.item(0).getValueByColumn("JpName");
        int empSeq = DataSetHelper.parseIntOr(table.rows.item(0).getValueByColumn("EmpSeq"),0);
        String empId = table.rows.item(0).getValueByColumn("EmpId");
        String loginDateTime = table.rows.item(0).getValueByColumn("LoginDateTime");
        String solar = table.rows.item(0).getValueByColumn("Solar");
        String empName = table.rows.item(0).getValueByColumn("EmpName");
        String AccUnitAt = table.rows.item(0).getValueByColumn("AccUnit");
        String accUnitName = table.rows.item(0).getValueByColumn("AccUnitName");
        String slipUnit = table.rows.item(0).getValueByColumn("SlipUnit");
        String slipUnitName = table.rows.item(0).getValueByColumn("SlipUnitName");
        // CompanySeq alone uses 1 as its fallback argument instead of 0.
        int companySeq = DataSetHelper.parseIntOr(table.rows.item(0).getValueByColumn("CompanySeq"),1);
        // Overwrites any companyName set earlier through setCompanyName or direct field access.
        this.companyName = table.rows.item(0).getValueByColumn("CompanyName");
        int devCustSeq = DataSetHelper.parseIntOr(table.rows.item(0).getValueByColumn("DevCustSeq"), 0);
        int languageSeq = DataSetHelper.parseIntOr(table.rows.item(0).getValueByColumn("LanguageSeq"), 0);
        String siteInit = table.rows.item(0).getValueByColumn("SiteInit");
        String dsn = table.rows.item(0).getValueByColumn("Dsn");
        int sMUserType = DataSetHelper.parseIntOr(table.rows.item(0).getValueByColumn("SMUserType"), 0);
        int sDay = DataSetHelper.parseIntOr(table.rows.item(0).getValueByColumn("SDay"), 0);
        int sMONth = DataSetHelper.parseIntOr(table.rows.item(0).getValueByColumn("SMONth"), 0);
        int sYear = DataSetHelper.parseIntOr(table.rows.item(0).getValueByColumn("SYear"), 0);
        String bgtUnit = table.rows.item(0).getValueByColumn("BgtUnit");
        String productType = table.rows.item(0).getValueByColumn("ProductType");


        String tableName2 = "_SCAGetLogin1";
        DataSet.Table table1 = result.tables.getTable(tableName2);

        // LoginSeq is read only when more than one table came back and _SCAGetLogin1 has that
        // column; LoginID just below sits outside this guard, so the table must still exist with a
        // row.
        if( result.tables.size() > 1 ) {
            if (table1.columns.contains("LoginSeq")) {
                String loginSeq = table1.rows.item(0).getValueByColumn("LoginSeq");
            }
        }
        String loginID = table1.rows.item(0).getValueByColumn("LoginID");

        String tableName3 = "_SCAGetLogin3";
        DataSet.Table table3 = result.tables.getTable(tableName3);

        // DBType parses with fallback 0; 0 or any code besides the four listed falls through the
        // switch untouched. All three branches read the DSN column of row 0.
        int dbType = DataSetHelper.parseIntOr(table3.rows.item(0).getValueByColumn("DBType"), 0);
        switch (dbType) {
            case 158001:
                table3.rows.item(0).getValueByColumn("DSN");
                break;
            case 158002:
                table3.rows.item(0).getValueByColumn("DSN");
                break;
            case 158003:
            case 158004:
                table3.rows.item(0).getValueByColumn("DSN");
                break;
        }



        String tableName4 = "_SCOMGetLogin";
        DataSet.Table table4 = result.tables.getTable(tableName4);

        // equals is called on the stored UserType, so that column must not be null. "1001" reads
        // row 0 of _SCOMGetLogin directly, "1002" first checks the row count, and any other value
        // leaves the table unread.
        if( table.rows.item(0).getValueByColumn("UserType").equals("1001")) {
            String AccUnit = table4.rows.item(0).getValueByColumn("AccUnit");
            String AccUnitName = table4.rows.item(0).getValueByColumn("AccUnitName");
            String BizUnit = table4.rows.item(0).getValueByColumn("BizUnit");
            String BizUnitName = table4.rows.item(0).getValueByColumn("BizUnitName");
            String SlipUnit = table4.rows.item(0).getValueByColumn("SlipUnit");
            String SlipUnitName = table4.rows.item(0).getValueByColumn("SlipUnitName");
            String FactUnit = table4.rows.item(0).getValueByColumn("FactUnit");
            String FactUnitName = table4.rows.item(0).getValueByColumn("FactUnitName");
            String UMCostType = table4.rows.item(0).getValueByColumn("UMCostType");
            String UMCostTypeName = table4.rows.item(0).getValueByColumn("UMCostTypeName");
            String DeptSeq = table4.rows.item(0).getValueByColumn("DeptSeq");
            // deptName is assigned only in this branch, so for other user types it keeps whatever
            // value it had before the call.
            this.deptName = table4.rows.item(0).getValueByColumn("DeptName");
            String WkDeptSeq = table4.rows.item(0).getValueByColumn("WkDeptSeq");
            String WkDeptName = table4.rows.item(0).getValueByColumn("WkDeptName");
            // PuSeq, PosSeq and CustSeq are parsed as integers with fallback 0; the other
            // organisation columns stay strings.
            int PuSeq = DataSetHelper.parseIntOr(table4.rows.item(0).getValueByColumn("PuSeq"),0);
            String PuName = table4.rows.item(0).getValueByColumn("PuName");
            int PosSeq = DataSetHelper.parseIntOr(table4.rows.item(0).getValueByColumn("PosSeq"),0);
            String PosName = table4.rows.item(0).getValueByColumn("PosName");
            String CustName = table4.rows.item(0).getValueByColumn("CustName");
            int CustSeq = DataSetHelper.parseIntOr(table4.rows.item(0).getValueByColumn("CustSeq"), 0);
            String TaxUnit = table4.rows.item(0).getValueByColumn("TaxUnit");
            String TaxName = table4.rows.item(0).getValueByColumn("TaxName");
            String HPNo = table4.rows.item(0).getValueByColumn("HPNo");
            String BgtUnitName = table4.rows.item(0).getValueByColumn("BgtUnitName");
        } else if( table.rows.item(0).getValueByColumn("UserType").equals("1002")) {
            // An empty _SCOMGetLogin skips the customer setters entirely, so the 1002 path works
            // with no customer row.
            if( table4.rows.size() > 0 ){
                setCustSeq(DataSetHelper.parseIntOr(table4.rows.item(0).getValueByColumn("CustSeq"),0));
                setCustName(table4.rows.item(0).getValueByColumn("CustName"));
            }
        }



        String tableName5 = "_SCOMGetLogin1";
        DataSet.Table table5 = result.tables.getTable(tableName5);
        // Each row carries one setting as an EnvSeq code plus an EnvValue; the switch picks how
        // that row's value is read.
        for( int i = 0; i < table5.rows.size(); i++){

            // EnvSeq falls back to 0, which matches no case, so such a row is passed over.
            int envSeq = DataSetHelper.parseIntOr(table5.rows.item(i).getValueByColumn("EnvSeq"), 0);
            String envValue = table5.rows.item(i).getValueByColumn("EnvValue");
            switch (envSeq) {
                case 3:
                    // Concatenating with "" turns a null EnvValue into the text "null" rather than
                    // passing null on; code 3 parses as a double, the integer codes below as ints.
                    double exchange = DataSetHelper.parseDoubleOr("" + envValue, 0);
                    break;
                case 4:
                    DataSetHelper.parseIntOr(envValue + "", 0);
                    break;
                case 5:
                    DataSetHelper.parseIntOr(envValue + "", 0);
                    break;
                case 6:
                    DataSetHelper.parseIntOr(envValue + "", 0);
                    break;
                case 7:
                    DataSetHelper.parseIntOr(envValue + "", 0);
                    break;
                case 8:
                    DataSetHelper.parseIntOr(envValue + "", 0);
                    break;
                case 9:
                    DataSetHelper.parseIntOr(envValue + "", 0);
                    break;
                case 10:
                    DataSetHelper.parseIntOr(envValue + "", 0);
                    break;
                case 11:
                    DataSetHelper.parseIntOr(envValue + "", 0);
                    break;
                case 12:
                    // Codes 12 and 13 also read CurrName from the same row.
                    int exchangedeci = DataSetHelper.parseIntOr(envValue + "", 0);
                    table5.rows.item(i).getValueByColumn("CurrName");
                    break;
                case 13:
                    int cost = DataSetHelper.parseIntOr(envValue + "", 0);
                    table5.rows.item(i).getValueByColumn("CurrName");
                    break;
                case 14:
                    DataSetHelper.parseIntOr(envValue + "", 0);
                    break;
                case 15:
                    DataSetHelper.parseIntOr(envValue + "", 0);
                    break;
                case 9014:
                case 9015:
                    // equals is called on EnvValue itself, so these codes need a non-null value;
                    // an empty one jumps straight to the next row.
                    if (envValue.equals("")) {
                        continue;
                    }
                    break;
                case 9017:
                    String MinorValue = table5.rows.item(i).getValueByColumn("MinorValue");
                    break;
                case 9018:
                    String MinorValue1 = table5.rows.item(i).getValueByColumn("MinorValue");
                    // The null check comes before equals, so both a null and an empty MinorValue
                    // go to the next row without reaching the read below.
                    if (MinorValue1 != null && !MinorValue1.equals("")) {
                        table5.rows.item(i).getValueByColumn("MinorValue");
                    } else {
                        continue;
                    }
                    break;
                case 9019:
                case 9020:
                    // toString is called on EnvValue, so codes 9019 and 9020 need a non-null
                    // value.
                    envValue.toString();
                    break;
                case 5526:
                    int data = DataSetHelper.parseIntOr(envValue + "", 0);
                    break;
                case 7002:
                    int budgetData = DataSetHelper.parseIntOr(envValue + "", 0);
                    break;
            }
        }
    }
}
