/*
 * Groups driver attributes in a list and records, in a read-only string, the name of the password
 * attribute.
 */
package weblogic.management.rest.wls.model;

import java.util.List;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.ReadOnly;

/**
 * Model for a collection of Driver Attributes
 */
public interface DatabaseDriverAttributes extends RestModel {

    @ReadOnly
    String getPasswordAttributeName();

    void setPasswordAttributeName(String passwordAttributeName);

    List<DatabaseDriverAttribute> getAttributes();

    void setAttributes(List<DatabaseDriverAttribute> attributes);
}
