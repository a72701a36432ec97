package weblogic.management.rest.utils;

import weblogic.management.rest.WlsLogger;

/**
 * Tenant monitoring utilities.
 */
public class TenantMonitoringUtils {

    /**
     * Flag if the warning is already logged.
     */
    private static boolean loggedDeprecationWarning = false;

    /**
     * Logs a message which indicates, that this resource is deprecated.
     */
    public static void logDeprecationWarning() {
        // The check and set are not synchronized, so concurrent first calls may log more than
        // once.
        if (!loggedDeprecationWarning) {
            loggedDeprecationWarning = true;
            WlsLogger.logTenantMonitoringRESTApiDeprecated();
        }
    }
}
