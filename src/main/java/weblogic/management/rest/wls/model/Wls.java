/*
 * Summarises the WebLogic domain in read-only values: its name, production mode, active session
 * and thread counts, configured and active server counts, and overall service health.
 */
package weblogic.management.rest.wls.model;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.ReadOnly;

/**
 * Provides information about the WebLogic domain.
 */
public interface Wls extends RestModel {

    @ReadOnly
    public String getName();
    public void setName(String value);

    @ReadOnly
    public boolean getProductionMode();
    public void setProductionMode(boolean value);

    @ReadOnly
    public int getActiveHttpSessionCount();
    public void setActiveHttpSessionCount(int value);

    @ReadOnly
    public int getActiveThreadCount();
    public void setActiveThreadCount(int value);

    /**
     * The configured and active server counts sit side by side. For example, 4 configured and 3
     * active leaves one configured server not counted as active.
     */
    @ReadOnly
    public int getConfiguredServerCount();
    public void setConfiguredServerCount(int value);

    @ReadOnly
    public int getActiveServerCount();
    public void setActiveServerCount(int value);

    @ReadOnly
    public Health getOverallServiceHealth();
    public void setOverallServiceHealth(Health value);
}
