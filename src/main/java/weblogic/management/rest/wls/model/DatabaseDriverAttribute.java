/*
 * Describes one driver attribute: read-only name, description, default value and two flags,
 * whether it is in the URL and whether it is required, plus a value.
 */
package weblogic.management.rest.wls.model;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.ReadOnly;

/**
 * Model for a Driver Attribute
 */
public interface DatabaseDriverAttribute extends RestModel {

    @ReadOnly
    String getName();

    void setName(String name);

    @ReadOnly
    String getDescription();

    void setDescription(String description);

    @ReadOnly
    String getDefaultValue();

    void setDefaultValue(String defaultValue);

    @ReadOnly
    boolean getInUrl();

    void setInUrl(boolean inUrl);

    @ReadOnly
    boolean getRequired();

    void setRequired(boolean required);

    String getValue();

    void setValue(String value);
}
