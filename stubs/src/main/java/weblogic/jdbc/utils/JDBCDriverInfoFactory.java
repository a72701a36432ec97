// Stand-in for the host application server: JDBCDriverInfoFactory, with the members this project calls.
package weblogic.jdbc.utils;

public class JDBCDriverInfoFactory {
  public String[] getDBMSVendorNames() {
    throw new UnsupportedOperationException();
  }

  public JDBCDriverInfo getDriverInfo(String name) {
    throw new UnsupportedOperationException();
  }

  public JDBCDriverInfo[] getDriverInfos(String name) {
    throw new UnsupportedOperationException();
  }
}
