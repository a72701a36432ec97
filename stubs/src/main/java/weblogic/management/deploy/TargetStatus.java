// Stand-in for the host application server: TargetStatus, with the members this project calls.
package weblogic.management.deploy;

public class TargetStatus {
  public Exception[] getMessages() {
    throw new UnsupportedOperationException();
  }

  public int getState() {
    throw new UnsupportedOperationException();
  }

  public String getTarget() {
    throw new UnsupportedOperationException();
  }

  public int getTargetType() {
    throw new UnsupportedOperationException();
  }
}
