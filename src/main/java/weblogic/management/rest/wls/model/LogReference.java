/*
 * Names one log as a RestModel with a single read-only name property.
 */
package weblogic.management.rest.wls.model;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.ReadOnly;

public interface LogReference extends RestModel {

    @ReadOnly
    public String getName();
    public void setName(String value);

}
