package weblogic.management.rest.lib.utils;

import org.codehaus.jettison.json.JSONObject;

import weblogic.health.HealthState;

/**
 * Health states as the JSON the REST models use: {"state": "ok", "reasons": "..."}.
 */
public class HealthUtils {

  private static final String PROP_STATE = "state";
  private static final String PROP_REASONS = "reasons";

  /** The JSON of a health state, or null for a null state. */
  public static JSONObject getHealth(HealthState hs) throws Exception {
    if (hs == null) {
      return null;
    }
    JSONObject health = new JSONObject();
    health.put(PROP_STATE, stateName(hs.getState()));
    StringBuilder reasons = new StringBuilder();
    // Null codes are skipped and the rest are joined with ", ": {"A", null, "B"} gives "A, B". No
    // codes gives "", never null.
    String[] codes = hs.getReasonCode();
    if (codes != null) {
      for (String code : codes) {
        if (code == null) {
          continue;
        }
        if (reasons.length() > 0) {
          reasons.append(", ");
        }
        reasons.append(code);
      }
    }
    health.put(PROP_REASONS, reasons.toString());
    return health;
  }

  /** The more severe of two health JSON objects; overall may be null. */
  public static JSONObject integrateHealth(JSONObject overall, JSONObject next) throws Exception {
    if (overall == null) {
      return next;
    }
    if (next == null) {
      return overall;
    }
    // Strict greater-than keeps overall on a tie, so the first of two equally severe states wins.
    return severity(next.optString(PROP_STATE)) > severity(overall.optString(PROP_STATE)) ? next : overall;
  }

  private static String stateName(int state) {
    switch (state) {
      case HealthState.HEALTH_OK:
        return "ok";
      case HealthState.HEALTH_WARN:
        return "warn";
      case HealthState.HEALTH_CRITICAL:
        return "critical";
      case HealthState.HEALTH_FAILED:
        return "failed";
      case HealthState.HEALTH_OVERLOADED:
        return "overloaded";
      default:
        // Any other state code maps to "unknown", which severity ranks below ok.
        return "unknown";
    }
  }

  // ok < warn < critical < overloaded < failed; an unknown state ranks lowest
  private static int severity(String state) {
    if ("ok".equals(state)) {
      return 1;
    }
    if ("warn".equals(state)) {
      return 2;
    }
    if ("critical".equals(state)) {
      return 3;
    }
    if ("overloaded".equals(state)) {
      return 4;
    }
    if ("failed".equals(state)) {
      return 5;
    }
    return 0;
  }
}
