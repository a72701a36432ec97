/*
 * Reports a health state limited to six values from "ok" to "unknown", together with a reasons
 * string; Application exposes it as its health.
 */
package weblogic.management.rest.wls.model;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.LegalValues;
import org.glassfish.admin.rest.composite.metadata.ReadOnly;

/**
 * Model for WebLogic Health
 */
public interface Health extends RestModel {

    @ReadOnly
    @LegalValues(values={"ok", "warn", "critical", "failed", "overloaded", "unknown"})
    String getState();

    void setState(String state);

    /**
     * Reasons is a single String, not a list.
     */
    @ReadOnly
    String getReasons();

    void setReasons(String reasons);
}
