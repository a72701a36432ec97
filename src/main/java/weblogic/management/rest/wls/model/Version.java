/*
 * Describes a version as a RestModel: a version string, a latest flag and a state that is either
 * active or deprecated, all read-only.
 */
package weblogic.management.rest.wls.model;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.LegalValues;
import org.glassfish.admin.rest.composite.metadata.ReadOnly;

public interface Version extends RestModel {

    @ReadOnly
    public String getVersion();
    public void setVersion(String value);

    @ReadOnly
    public boolean getIsLatest();
    public void setIsLatest(boolean value);

    @ReadOnly
    @LegalValues(values = {"active",
        "deprecated"})
    public String getState();
    public void setState(String value);

    public String getLifecycle();
    public void setLifecycle(String value);
}
