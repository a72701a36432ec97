package weblogic.management.rest.wls.model;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.ReadOnly;

/**
 * Model for a Section or Resource in an Application Deployment Plan
 */
public interface ApplicationDescriptorScope extends RestModel {

    /**
     * Every field is read-only. A list of these forms the path of an ApplicationBindable.
     */
    @ReadOnly
    String getName();

    void setName(String name);

    @ReadOnly
    String getPath();

    void setPath(String path);

    @ReadOnly
    String getType();

    void setType(String type);

}
