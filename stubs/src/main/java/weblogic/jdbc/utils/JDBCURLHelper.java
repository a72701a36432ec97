// Stand-in for the host application server: JDBCURLHelper, with the members this project calls.
package weblogic.jdbc.utils;

import java.util.Properties;

public class JDBCURLHelper {
  public Properties getProperties() {
    throw new UnsupportedOperationException();
  }

  public String getURL() {
    throw new UnsupportedOperationException();
  }
}
