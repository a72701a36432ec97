// Stand-in for the host application server: ColumnInfo, with the members this project calls.
package weblogic.diagnostics.accessor;

public class ColumnInfo {
  public String getColumnName() {
    throw new UnsupportedOperationException();
  }
}
