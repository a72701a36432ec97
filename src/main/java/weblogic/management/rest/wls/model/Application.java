/*
 * Describes a deployed application as a REST model, adding to the Deployment fields it inherits a
 * plan path and plan version, an archive version, the application type, health, URLs, session
 * counters, and the servlets and EJBs it contains. Each value is a getter/setter pair. Only the
 * getter carries metadata annotations such as @Immutable, @ReadOnly or @LegalValues; no setter has
 * any.
 */
package weblogic.management.rest.wls.model;

import java.util.List;

import org.glassfish.admin.rest.composite.metadata.Immutable;
import org.glassfish.admin.rest.composite.metadata.LegalValues;
import org.glassfish.admin.rest.composite.metadata.ReadOnly;

/**
 * Model for JavaEE deployments of type application.
 */
public interface Application extends Deployment {

    @Immutable
    String getPlanPath();

    void setPlanPath(String planPath);

    @ReadOnly
    String getArchiveVersion();

    void setArchiveVersion(String archiveVersion);

    @Immutable
    String getPlanVersion();

    void setPlanVersion(String planVersion);

    /**
     * Application type must be one of eight lowercase strings, e.g. "war" for a web module; "WAR"
     * is outside the declared set.
     */
    @ReadOnly
    @LegalValues(values={"ear", "ejb", "war", "gar", "rar", "jms", "jdbc", "wldf"})
    String getApplicationType();

    void setApplicationType(String applicationType);

    @ReadOnly
    Health getHealth();

    void setHealth(Health health);

    @ReadOnly
    List<String> getUrls();

    void setUrls(List<String> urls);

    @ReadOnly
    int getOpenSessionsCurrentCount();

    void setOpenSessionsCurrentCount(int openSessionsCurrentCount);

    @ReadOnly
    int getSessionsOpenedTotalCount();

    void setSessionsOpenedTotalCount(int sessionsOpenedTotalCount);

    @ReadOnly
    List<Servlet> getServlets();

    void setServlets(List<Servlet> servlets);

    @ReadOnly
    List<Ejb> getEjbs();

    void setEjbs(List<Ejb> ejbs);
}
