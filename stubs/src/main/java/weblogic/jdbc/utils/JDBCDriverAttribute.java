// Stand-in for the host application server: JDBCDriverAttribute, with the members this project calls.
package weblogic.jdbc.utils;

public class JDBCDriverAttribute {
  public String getDefaultValue() {
    throw new UnsupportedOperationException();
  }

  public String getDescription() {
    throw new UnsupportedOperationException();
  }

  public String getName() {
    throw new UnsupportedOperationException();
  }

  public boolean isInURL() {
    throw new UnsupportedOperationException();
  }

  public boolean isRequired() {
    throw new UnsupportedOperationException();
  }
}
