// Stand-in for the host application server: JDBCURLHelperFactory, with the members this project calls.
package weblogic.jdbc.utils;

public class JDBCURLHelperFactory {
  public static JDBCURLHelperFactory newInstance() {
    throw new UnsupportedOperationException();
  }

  public JDBCURLHelper getJDBCURLHelper(JDBCDriverInfo jDBCDriverInfo) {
    throw new UnsupportedOperationException();
  }
}
