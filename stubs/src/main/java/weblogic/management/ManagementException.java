// Stand-in for the host application server: ManagementException, the checked exception of management
// operations; the diagnostic data access reports a bad query as one whose cause is a QueryParsingException.
package weblogic.management;

public class ManagementException extends Exception {
  private static final long serialVersionUID = 1L;

  public ManagementException() {
    super();
  }

  public ManagementException(String message) {
    super(message);
  }

  public ManagementException(String message, Throwable cause) {
    super(message, cause);
  }

  public ManagementException(Throwable cause) {
    super(cause);
  }
}
