// Stand-in for the host application server: HealthFeedback, with the members this project calls.
package weblogic.health;

public interface HealthFeedback {
  HealthState getHealthState();
}
