/*
 * Describes one EJB in an application: its name, type and module, plus metrics both as one
 * aggregate EjbMetrics and as a list of EjbMetrics.
 */
package weblogic.management.rest.wls.model;

import java.util.List;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.LegalValues;
import org.glassfish.admin.rest.composite.metadata.ReadOnly;

/**
 * Model for a JavaEE Application deployed Enterprise JavaBean
 */
public interface Ejb extends RestModel {

    @ReadOnly
    String getEjbName();

    void setEjbName(String ejbName);

    /**
     * Type is one of five strings; "message driven" is written with a space, not a hyphen.
     */
    @ReadOnly
    @LegalValues(values={"entity", "stateless", "stateful", "singleton", "message driven"})
    String getType();

    void setType(String type);

    @ReadOnly
    String getModuleName();

    void setModuleName(String moduleName);

    @ReadOnly
    EjbMetrics getAggregateMetrics();

    void setAggregateMetrics(EjbMetrics aggregateMetrics);

    @ReadOnly
    List<EjbMetrics> getEjbMetrics();

    void setEjbMetrics(List<EjbMetrics> ejbMetrics);
}
