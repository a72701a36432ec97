// Stand-in for the host application server: DataSourceUtil, with the members this project calls.
package weblogic.jdbc.common.internal;

import java.sql.SQLException;
import java.util.Properties;

public class DataSourceUtil {
  public static void testConnection(String string1, String string2, String string3, String string4, Properties properties) throws ClassNotFoundException, SQLException {
    throw new UnsupportedOperationException();
  }
}
