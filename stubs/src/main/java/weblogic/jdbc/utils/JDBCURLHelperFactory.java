// Stand-in for the host application server: JDBCURLHelperFactory, with the members this project calls.
// Hands out a JDBCURLHelper for a filled driver template.
package weblogic.jdbc.utils;

public class JDBCURLHelperFactory {
  private static final JDBCURLHelperFactory INSTANCE = new JDBCURLHelperFactory();

  public static JDBCURLHelperFactory newInstance() {
    return INSTANCE;
  }

  /**
   * The URL and connection properties for the driver with its values as set now.
   *
   * @throws IllegalArgumentException when a required attribute has neither a value nor a default
   */
  public JDBCURLHelper getJDBCURLHelper(JDBCDriverInfo jDBCDriverInfo) {
    if (jDBCDriverInfo == null) {
      throw new IllegalArgumentException("No driver given to build a connection URL for.");
    }
    return new JDBCURLHelper(jDBCDriverInfo);
  }
}
