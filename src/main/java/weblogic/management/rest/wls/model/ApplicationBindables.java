/*
 * Wraps the list of an application's bindable resources together with a read-only writeable flag.
 */
package weblogic.management.rest.wls.model;

import java.util.List;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.ReadOnly;

public interface ApplicationBindables extends RestModel {
    @ReadOnly
    boolean getWriteable();

    void setWriteable(boolean writeable);

    @ReadOnly
    List<ApplicationBindable> getBindables();

    void setBindables(List<ApplicationBindable> bindables);
}
