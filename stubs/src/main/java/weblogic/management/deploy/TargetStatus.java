// Stand-in for the host application server: TargetStatus, how a deployment task went on one of its
// targets (DeploymentTaskRuntimeMBean.getTargets()).
package weblogic.management.deploy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TargetStatus implements Serializable {
  private static final long serialVersionUID = 1L;

  public static final int STATE_INIT = 0;
  public static final int STATE_IN_PROGRESS = 1;
  public static final int STATE_FAILED = 2;
  public static final int STATE_SUCCESS = 3;
  public static final int STATE_UNAVAILABLE = 4;

  public static final int TYPE_UNKNOWN = 0;
  public static final int TYPE_SERVER = 1;
  public static final int TYPE_CLUSTER = 2;

  private final String target;
  private final int targetType;
  private volatile int state = STATE_INIT;
  private final List<Exception> messages = new ArrayList<Exception>();

  public TargetStatus(String target, int targetType) {
    this.target = target;
    this.targetType = targetType;
  }

  public String getTarget() {
    return target;
  }

  /** TYPE_SERVER, TYPE_CLUSTER or TYPE_UNKNOWN. */
  public int getTargetType() {
    return targetType;
  }

  /** One of the STATE_ constants. */
  public int getState() {
    return state;
  }

  public void setState(int state) {
    this.state = state;
  }

  /** The errors met on the target. */
  public synchronized Exception[] getMessages() {
    return messages.toArray(new Exception[0]);
  }

  public synchronized void addMessage(Exception e) {
    messages.add(e);
  }

  /** "name: state", e.g. "AdminServer: completed". */
  @Override
  public String toString() {
    String[] names = {"initialized", "in progress", "failed", "completed", "unavailable"};
    return target + ": " + (state >= 0 && state < names.length ? names[state] : String.valueOf(state));
  }
}
