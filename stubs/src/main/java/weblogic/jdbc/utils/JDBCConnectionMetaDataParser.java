// Stand-in for the host application server: JDBCConnectionMetaDataParser, with the members this project calls.
package weblogic.jdbc.utils;

public class JDBCConnectionMetaDataParser {
  public JDBCDriverInfoFactory getJDBCDriverInfoFactory() {
    throw new UnsupportedOperationException();
  }

  public JDBCConnectionMetaDataParser(String arg0) {
  }
}
