/*
 * Extends DatabaseConnection with driver settings for the bean named in @DefaultBeanReference: two
 * boolean flags and a list of system properties held as Property items.
 */
package weblogic.management.rest.wls.model;

import java.util.List;

import org.glassfish.admin.rest.composite.Property;
import org.glassfish.admin.rest.composite.metadata.DefaultBeanReference;

/**
 *
 * The attributes of the RestModel interface represent the Java Beans properties of the
 * weblogic.j2ee.descriptor.wl.JDBCDriverParamsBean.
 */
 
@DefaultBeanReference(bean = "weblogic.j2ee.descriptor.wl.JDBCDriverParamsBean")
public interface JdbcDriverParams extends DatabaseConnection {

    public boolean getUseXaDataSourceInterface();
    public void setUseXaDataSourceInterface(boolean value);

    public boolean getUsePasswordIndirection();
    public void setUsePasswordIndirection(boolean value);

    /**
     * This is a List of Property objects rather than a map, so the type allows repeated names and
     * keeps an order.
     */
    public List<Property> getSystemProperties();
    public void setSystemProperties(List<Property> value);
}
