/*
 * Extends Deployment with read-only library details: specification and implementation versions,
 * and the names of the applications and libraries that reference this library.
 */
package weblogic.management.rest.wls.model;

import java.util.List;

import org.glassfish.admin.rest.composite.metadata.ReadOnly;

public interface Library extends Deployment {

    @ReadOnly
    public String getSpecVersion();
    public void setSpecVersion(String value);

    @ReadOnly
    public String getImplVersion();
    public void setImplVersion(String value);

    /**
     * Referencing applications and referencing libraries are kept in two separate string lists,
     * one for each kind of referrer.
     */
    @ReadOnly
    public List<String> getReferencingApplications();
    public void setReferencingApplications(List<String> value);

    @ReadOnly
    public List<String> getReferencingLibraries();
    public void setReferencingLibraries(List<String> value);
}
