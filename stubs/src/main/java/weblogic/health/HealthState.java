// Stand-in for the host application server: HealthState, the health value object of a subsystem or
// bean; the state is one of the five HEALTH_ constants, OK = 0 to OVERLOADED = 4.
package weblogic.health;

public class HealthState {
  public static final int HEALTH_OK = 0;

  public static final int HEALTH_WARN = 1;

  public static final int HEALTH_CRITICAL = 2;

  public static final int HEALTH_FAILED = 3;

  public static final int HEALTH_OVERLOADED = 4;

  private static final String[] NAMES = {"HEALTH_OK", "HEALTH_WARN", "HEALTH_CRITICAL", "HEALTH_FAILED",
      "HEALTH_OVERLOADED"};

  private final int state;
  private final String[] reasonCodes;
  private final String mbeanName;
  private final String mbeanType;

  public HealthState(int state, String... reasonCodes) {
    this(state, null, null, reasonCodes);
  }

  public HealthState(int state, String mbeanName, String mbeanType, String... reasonCodes) {
    this.state = state;
    this.mbeanName = mbeanName;
    this.mbeanType = mbeanType;
    this.reasonCodes = reasonCodes;
  }

  public int getState() {
    return state;
  }

  public String[] getReasonCode() {
    return reasonCodes;
  }

  /** The reason codes joined by "; " (empty when there are none). */
  public String getReasonCodeSummary() {
    return reasonCodes == null ? "" : String.join("; ", reasonCodes);
  }

  public String getMBeanName() {
    return mbeanName;
  }

  public String getMBeanType() {
    return mbeanType;
  }

  public static String mapToString(int state) {
    return state >= 0 && state < NAMES.length ? NAMES[state] : "HEALTH_UNKNOWN";
  }

  @Override
  public String toString() {
    return "Component:" + mbeanName + ",State:" + mapToString(state) + ",ReasonCode:"
        + java.util.Arrays.toString(reasonCodes);
  }
}
