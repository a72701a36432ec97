// Stand-in for the host application server: DataRecord, with the members this project calls.
package weblogic.diagnostics.accessor;

public class DataRecord {
  public Object get(int iValue) {
    throw new UnsupportedOperationException();
  }
}
