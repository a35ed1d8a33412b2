/*
 * Holds tabular string data in memory as a database of named tables, each with named columns and
 * rows of string values. All types are inner classes, so each is created through a DataSet
 * instance, and lists point back to their owner: Database to its TableList, each Table to its
 * ColumnList and RowList, and rows to their table once added. Rows resolve a column name through
 * their table's ColumnList, which keeps a name-to-position map in step with the list. Rows carry a
 * state mark: "A" when added with update and "U" on their first value change.
 */
package app.model2;

import app.util.DataSetHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DataSet
{
  public class RowList
    extends ArrayList<Row>
  {
    public Table table;

    public void addRow(Row row)
    {
      addRow(row, true);
    }

    /**
     * With isUpdate true, a row whose state is still the initial empty literal is marked "A"; a
     * row already marked, such as "U" from setValueByColumn, keeps its mark. With false the state
     * is left as it is. Either way the row is bound to this list's table so that name lookups
     * work.
     */
    public void addRow(Row row, boolean isUpdate)
    {
      if (isUpdate)
      {
        if (row.state == "")
        {
          row.state = "A";
        }
      }
      row.table = this.table;

      super.add(row);
    }

    public Row getRow(int rowIndex)
    {
      return super.get(rowIndex);
    }

    public Row item(int rowIndex) { return getRow(rowIndex); }

    public Row getItem(int rowIndex) { return getRow(rowIndex); }

    public RowList()
    {
    }
  }

  public class Row
  {
    public DataSet.Table table;
    public String[] values = null;
    public String label = "";
    private String state = "";
    private int index = -1;

    /**
     * Positions at or past the end of values give "" rather than throwing.
     */
    public String getValue(int columnIndex)
    {
      if (columnIndex >= this.values.length)
      {
        return "";
      }
      String value = this.values[columnIndex];
      return value;
    }

    /**
     * Needs table to be set, which happens when the row is added to a RowList. Unknown names and
     * positions past the row's values both give "".
     */
    public String getValueByColumn(String columnName)
    {
      int columnIndex = this.table.columns.indexOfColumn(columnName);
      if ((columnIndex < 0) || (columnIndex >= this.values.length))
      {
        return "";
      }
      String value = this.values[columnIndex];
      return value;
    }

    public String getValue(String columnName) { return getValueByColumn(columnName); }

    public String getString(String columnName) { return getValueByColumn(columnName); }

    /**
     * Unknown names are ignored. The first change on an unmarked row marks it "U"; a row already
     * marked "A" stays "A".
     */
    public void setValueByColumn(String columnName, String value)
    {
      int columnIndex = this.table.columns.indexOfColumn(columnName);
      if ((columnIndex >= 0) && (columnIndex < this.values.length))
      {
        if (this.state.equals(""))
        {
          this.state = "U";
        }
        this.values[columnIndex] = value;
      }
    }

    public Row() {}
  }

  public class ColumnList
    extends ArrayList<Column>
  {
    public Table table;
    public HashMap<String, Integer> columnIndexes = null;

    /**
     * A name already in the map, compared with exact case, is skipped. An empty name is replaced
     * after the add using the new size, so an unnamed third column becomes "Column3" and is mapped
     * to index size minus one, here 2.
     */
    public void addColumn(Column column)
    {
      if (this.columnIndexes.containsKey(column.name))
      {
        return;
      }
      super.add(column);
      if (column.name.equals(""))
      {
        column.name = ("Column" + this.table.columns.size());
      }
      this.columnIndexes.put(column.name, Integer.valueOf(size() - 1));
    }

    /**
     * Tries an exact match first, then a case-insensitive scan. If two stored names differ only in
     * case, which one the scan returns depends on HashMap order. Returns -1 when nothing matches.
     */
    public int indexOfColumn(String columnName)
    {
      int indexO = 0;
      if (this.columnIndexes.containsKey(columnName))
      {
        indexO = this.columnIndexes.get(columnName).intValue();
      }
      else
      {
        // case-insensitive fallback
        for (String name : this.columnIndexes.keySet()) {
          if (columnName.equalsIgnoreCase(name))
          {
            return this.columnIndexes.get(name).intValue();
          }
        }
        return -1;
      }
      return indexO;
    }

    /**
     * Routes through addColumn so the name map stays in step; returns true even when a duplicate
     * is skipped.
     */
    @Override
    public boolean add(Column column) {
      addColumn(column);
      return true;
    }

    public boolean hasColumn(String columnName) {
      boolean hasColumn = false;
      if (this.columnIndexes.containsKey(columnName))
      {
        hasColumn = true;
      }
      else {
        for (String name : this.columnIndexes.keySet()) {
          if (columnName.equalsIgnoreCase(name))
          {
            hasColumn = true;
            break;
          }
        }
      }
      return hasColumn;
    }
    
    public Column getColumnAt(int columnIndex) {
      // -1 is the not-found result of indexOfColumn, so getColumn of an unknown name gives null;
      // other bad indices still reach ArrayList.get.
      if (columnIndex == -1) {
        return null;
      }
      return super.get(columnIndex);
    }
    
    public Column getColumn(String columnName) {
      int columnIndex = indexOfColumn(columnName);
      
      return getColumnAt(columnIndex);
    }

    public Column findColumn(String columnName) { return getColumn(columnName); }

    public boolean containsKey(String columnName) { return hasColumn(columnName); }

    // A column name given to the list's own contains/indexOf is looked up by name.
    @Override
    public boolean contains(Object o) { return o instanceof String ? hasColumn((String) o) : super.contains(o); }

    @Override
    public int indexOf(Object o) { return o instanceof String ? indexOfColumn((String) o) : super.indexOf(o); }
    
    public ColumnList() {
      this.columnIndexes = new HashMap();
    }
  }

  public class Column
  {
    public String name;

    public Column(String name)
    {
      this.name = name;
    }
  }

  public class TableList
    extends ArrayList<Table>
  {
    public DataSet.Database database;
    public HashMap<String, Integer> tableIndexes = null;

    /**
     * The table is added before it is named, so an unnamed first table becomes "DataBlock1" when
     * tables is this list. A repeated name overwrites the map entry, so name lookup finds the
     * later table while both stay in the list.
     */
    public void addTable(Table table)
    {
      add(table);

      table.database = this.database;
      if (table.name.equals(""))
      {
        table.name = ("DataBlock" + this.database.tables.size());
      }
      this.tableIndexes.put(table.name, Integer.valueOf(size() - 1));
    }

    /**
     * Matches exact case only, unlike hasColumn.
     */
    public boolean hasTable(String tableName) {
      boolean hasTable = false;
      if (this.tableIndexes.containsKey(tableName)) {
        hasTable = true;
      }
      return hasTable;
    }
    
    public Table getTable(int tableIndex) {
      return super.get(tableIndex);
    }

    public Table getTable(String tableName) { return getTableByName(tableName); }

    public Table item(int tableIndex) { return getTable(tableIndex); }

    public Table getItem(int tableIndex) { return getTable(tableIndex); }
    
    public Table getTableByName(String tableName) {
      int tableIndex = 0;
      if (this.tableIndexes.containsKey(tableName)) {
        tableIndex = this.tableIndexes.get(tableName).intValue();
      } else
        try {
          throw new Exception(DataSetHelper.valueOrMasked("D_10142", "해당 테이블은 존재하지 않는 테이블입니다.\n") + "(TableName=" + tableName + ")");
        }
        catch (Exception localException)
        {
          // An unknown name is logged and gives no table.
          localException.printStackTrace();
          return null;
        }
      Table table = super.get(tableIndex);
      return table;
    }
    
    public TableList()
    {
      this.tableIndexes = new HashMap();
    }
  }

  public class Table
    implements Cloneable
  {
    public String name;
    private DataSet.Database database;
    public DataSet.ColumnList columns;
    public DataSet.RowList rows;

    /**
     * Wires both lists back to this table so that rows and columns can reach each other through
     * it.
     */
    private void initialize(String tableName)
    {
      this.columns = new DataSet.ColumnList();
      this.rows = new DataSet.RowList();
      this.columns.table = this;
      this.rows.table = this;

      this.name = tableName;
    }

    /**
     * Returns -1 when there are no columns or no match.
     */
    public int getColumnIndex(String columnName)
    {
      int columnIndex = -1;
      if (this.columns == null) {
        return columnIndex;
      }
      columnIndex = this.columns.indexOfColumn(columnName);

      return columnIndex;
    }

    public Table(String tableName)
    {
      new HashMap<>();
      this.columns = null;
      this.rows = null;

      initialize(tableName);
    }
  }

  public class Database
  {
    public String name;
    public DataSet.TableList tables = null;

    public Database()
    {
      this.tables = new DataSet.TableList();
      this.tables.database = this;
    }
  }
}
