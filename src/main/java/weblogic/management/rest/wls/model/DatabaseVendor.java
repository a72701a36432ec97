/*
 * Names a database vendor and lists its drivers, both read-only; each list entry is a
 * DatabaseDriver.
 */
package weblogic.management.rest.wls.model;

import java.util.List;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.ReadOnly;

/**
 * Model for Database Vendor
 */
public interface DatabaseVendor extends RestModel {

    @ReadOnly
    String getName();

    void setName(String name);

    @ReadOnly
    List<DatabaseDriver> getDrivers();

    void setDrivers(List<DatabaseDriver> drivers);
}
