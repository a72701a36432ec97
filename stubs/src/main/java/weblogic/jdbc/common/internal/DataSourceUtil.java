// Stand-in for the host application server: DataSourceUtil, with the members this project calls.
// Tests a database connection for real: loads the driver class and opens (and closes) a
// connection through java.sql.DriverManager.
package weblogic.jdbc.common.internal;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class DataSourceUtil {
  /**
   * Loads {@code string1} (the driver class; loading it registers a JDBC driver) and opens a
   * connection to the URL {@code string2} with the given properties, plus "user" {@code string3}
   * and "password" {@code string4} when not null, then closes it.
   *
   * @throws ClassNotFoundException when the driver class is not on the class path
   * @throws SQLException when no driver accepts the URL or the database refuses the connection
   */
  public static void testConnection(String string1, String string2, String string3, String string4, Properties properties) throws ClassNotFoundException, SQLException {
    if (string1 == null || string1.trim().isEmpty()) {
      throw new ClassNotFoundException("No driver class name given.");
    }
    if (string2 == null || string2.trim().isEmpty()) {
      throw new SQLException("No connection URL given.");
    }
    Class.forName(string1.trim());
    Properties info = new Properties();
    if (properties != null) {
      for (String name : properties.stringPropertyNames()) {
        info.setProperty(name, properties.getProperty(name));
      }
    }
    if (string3 != null) {
      info.setProperty("user", string3);
    }
    if (string4 != null) {
      info.setProperty("password", string4);
    }
    // Opening it is the test; closing it releases it (an in-memory database is dropped then).
    Connection connection = DriverManager.getConnection(string2.trim(), info);
    connection.close();
  }
}
