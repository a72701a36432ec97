/*
 * A target as a read-only RestModel, with a name and a type that is either "server" or "cluster".
 */
package weblogic.management.rest.wls.model;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.LegalValues;
import org.glassfish.admin.rest.composite.metadata.ReadOnly;

public interface Target extends RestModel {

    @ReadOnly
    public String getName();
    public void setName(String value);

    @ReadOnly
    @LegalValues(values = {"server",
        "cluster"})
    public String getType();
    public void setType(String value);
}
