/*
 * Logs deprecation warnings for three older management REST paths, each naming
 * /management/weblogic as the replacement; the three static methods share one java.util.logging
 * logger and log only at WARNING level.
 */
package weblogic.management.rest;

import java.util.logging.Logger;

/**
 * Log messages of the management REST web application.
 */
public class WlsLogger {

  /**
   * Shared by every method here; the name selects which logging configuration applies.
   */
  private static final Logger LOGGER = Logger.getLogger("management-services-webapp");

  public static void logWlsRESTApiDeprecated() {
    LOGGER.warning("The REST API /management/wls is deprecated; use /management/weblogic instead.");
  }

  public static void logTenantMonitoringRESTApiDeprecated() {
    LOGGER.warning("The REST API /management/tenant-monitoring is deprecated; use /management/weblogic instead.");
  }

  public static void logElasticityMonitoringRESTApiDeprecated() {
    LOGGER.warning("The REST API /management/elasticity-monitoring is deprecated; use /management/weblogic instead.");
  }
}
