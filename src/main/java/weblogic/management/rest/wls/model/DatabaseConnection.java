/*
 * Holds what is needed to reach a database: a URL, a driver name, a list of Property entries and a
 * password.
 */
package weblogic.management.rest.wls.model;

import java.util.List;

import org.glassfish.admin.rest.composite.Property;
import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.Confidential;

/**
 * Model for a Database Connection
 */
public interface DatabaseConnection extends RestModel {

    String getUrl();

    void setUrl(String url);

    String getDriverName();

    void setDriverName(String driverName);

    List<Property> getProperties();

    void setProperties(List<Property> properties);

    @Confidential
    String getPassword();

    void setPassword(String password);
}
