/*
 * Describes one bindable resource in an application: its name, its location as a list of
 * descriptor scopes, its kind and a JNDI name.
 */
package weblogic.management.rest.wls.model;

import java.util.List;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.LegalValues;
import org.glassfish.admin.rest.composite.metadata.ReadOnly;

public interface ApplicationBindable extends RestModel {

    @ReadOnly
    String getName();

    void setName(String name);

    @ReadOnly
    List<ApplicationDescriptorScope> getPath();

    void setPath(List<ApplicationDescriptorScope> path);

    @ReadOnly
    @LegalValues(values={"jms destination", "jms connection factory", "resource adapter", "ejb"})
    String getType();

    void setType(String type);

    String getJndiName();

    void setJndiName(String jndiName);
}
