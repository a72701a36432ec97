/*
 * Describes one database driver as read-only values: name, driver class name, type, test SQL,
 * description and an XA flag.
 */
package weblogic.management.rest.wls.model;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.ReadOnly;

/**
 * Model for Database Driver
 */
public interface DatabaseDriver extends RestModel {

    @ReadOnly
    String getName();

    void setName(String name);

    @ReadOnly
    String getDriverClassName();

    void setDriverClassName(String driverClassName);

    @ReadOnly
    String getType();

    void setType(String type);

    @ReadOnly
    String getTestSql();

    void setTestSql(String testSql);

    @ReadOnly
    String getDescription();

    void setDescription(String description);

    /**
     * The XA flag is a primitive boolean, so it is always true or false and never absent.
     */
    @ReadOnly
    boolean getForXa();

    void setForXa(boolean forXa);
}
