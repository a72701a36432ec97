/*
 * Reports a server's runtime state as a RestModel whose properties are all read-only. They cover
 * the name, lifecycle state, health, JVM processor load, physical memory and heap figures in
 * bytes, and counts of active HTTP sessions and threads.
 */
package weblogic.management.rest.wls.model;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.LegalValues;
import org.glassfish.admin.rest.composite.metadata.ReadOnly;
import org.glassfish.admin.rest.composite.metadata.Units;

/**
 * Provides runtime information about a server.
 */

public interface Server extends RestModel {

    @ReadOnly
    public String getName();
    public void setName(String value);

    /**
     * State must be one of the seventeen listed lifecycle words, and "unknown" is among them.
     */
    @ReadOnly
    @LegalValues(values = {"shutdown",
        "starting",
        "running",
        "standby",
        "admin",
        "suspending",
        "force suspending",
        "resuming",
        "shutting down",
        "force shutting down",
        "failed",
        "unknown",
        "discovered",
        "failed restarting",
        "activate later",
        "failed not restartable",
        "failed migratable"})
    public String getState();
    public void setState(String value);

    @ReadOnly
    public Health getHealth();
    public void setHealth(Health value);

    @ReadOnly
    @Units(units="percent")
    public int getJvmProcessorLoad();
    public void setJvmProcessorLoad(int value);

    @ReadOnly
    @Units(units="bytes")
    public long getUsedPhysicalMemory();
    public void setUsedPhysicalMemory(long value);

    @ReadOnly
    @Units(units="bytes")
    public long getHeapSizeCurrent();
    public void setHeapSizeCurrent(long value);

    /**
     * Heap size and heap free are both in bytes, so the heap in use is their difference. For
     * example, a current size of 512 MB with 200 MB free leaves 312 MB in use.
     */
    @ReadOnly
    @Units(units="bytes")
    public long getHeapFreeCurrent();
    public void setHeapFreeCurrent(long value);

    @ReadOnly
    public int getActiveHttpSessionCount();
    public void setActiveHttpSessionCount(int value);

    @ReadOnly
    public int getActiveThreadCount();
    public void setActiveThreadCount(int value);
}
