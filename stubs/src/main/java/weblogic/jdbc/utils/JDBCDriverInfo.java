// Stand-in for the host application server: JDBCDriverInfo, with the members this project calls.
package weblogic.jdbc.utils;

import java.util.Map;

public class JDBCDriverInfo {
  public String getDescription() {
    throw new UnsupportedOperationException();
  }

  public Map<String, JDBCDriverAttribute> getDriverAttributes() {
    throw new UnsupportedOperationException();
  }

  public String getDriverClassName() {
    throw new UnsupportedOperationException();
  }

  public String getTestSQL() {
    throw new UnsupportedOperationException();
  }

  public String getType() {
    throw new UnsupportedOperationException();
  }

  public boolean isForXA() {
    throw new UnsupportedOperationException();
  }

  public void setDbmsHost(String name) {
    throw new UnsupportedOperationException();
  }

  public void setDbmsName(String name) {
    throw new UnsupportedOperationException();
  }

  public void setDbmsPort(String name) {
    throw new UnsupportedOperationException();
  }

  public void setPassword(String name) {
    throw new UnsupportedOperationException();
  }

  public void setUknownAttribute(String string1, String string2) {
    throw new UnsupportedOperationException();
  }

  public void setUserName(String name) {
    throw new UnsupportedOperationException();
  }
}
