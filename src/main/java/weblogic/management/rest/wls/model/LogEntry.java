/*
 * Holds one log record as a RestModel with seventeen properties, all of them strings and all
 * marked @ReadOnly. One shape covers several kinds of field: message fields such as severity,
 * subsystem and message id; request fields such as host, remote user and status; and data source
 * profile fields.
 */
package weblogic.management.rest.wls.model;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.ReadOnly;

public interface LogEntry extends RestModel {

    @ReadOnly
    public String getRecordId();
    public void setRecordId(String value);

    /**
     * The time stamp is a string, not a long with a date unit as in Job, so no format is fixed by
     * the type.
     */
    @ReadOnly
    public String getTimeStamp();
    public void setTimeStamp(String value);

    @ReadOnly
    public String getSeverity();
    public void setSeverity(String value);

    @ReadOnly
    public String getSubSystem();
    public void setSubSystem(String value);

    @ReadOnly
    public String getMsgId();
    public void setMsgId(String value);

    @ReadOnly
    public String getMessage();
    public void setMessage(String value);

    @ReadOnly
    public String getHost();
    public void setHost(String value);

    @ReadOnly
    public String getRemoteUser();
    public void setRemoteUser(String value);

    @ReadOnly
    public String getAuthUser();
    public void setAuthUser(String value);

    @ReadOnly
    public String getRequest();
    public void setRequest(String value);

    @ReadOnly
    public String getStatus();
    public void setStatus(String value);

    @ReadOnly
    public String getUserId();
    public void setUserId(String value);

    @ReadOnly
    public String getContextId();
    public void setContextId(String value);

    @ReadOnly
    public String getDatasource();
    public void setDatasource(String value);

    /**
     * ProfileType is a string here, whereas JdbcConnectionPoolParams declares an int property with
     * the same name.
     */
    @ReadOnly
    public String getProfileType();
    public void setProfileType(String value);

    @ReadOnly
    public String getUser();
    public void setUser(String value);

    @ReadOnly
    public String getProfileInformation();
    public void setProfileInformation(String value);
}
