package weblogic.management.rest.wls.utils;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.utils.JsonFilter;
import org.glassfish.admin.rest.utils.JsonUtil;

import weblogic.diagnostics.accessor.ColumnInfo;
import weblogic.diagnostics.accessor.DataRecord;
import weblogic.management.configuration.ServerMBean;
import weblogic.management.rest.utils.MBeanUtils;
import weblogic.management.runtime.ServerRuntimeMBean;
import weblogic.management.runtime.WLDFAccessRuntimeMBean;
import weblogic.management.runtime.WLDFDataAccessRuntimeMBean;
import weblogic.management.runtime.WLDFRuntimeMBean;

/**
 * Utilities for looking up logs and parts of logs for servers
 */
public class LogAccessUtils 
{
	/**
	 * Used only for rendering record timestamps; it carries milliseconds, while input dates use
	 * the coarser DATE_TIME_FORMAT.
	 */
	private static final String TIMESTAMP_FORMAT = "MM/dd/yy HH:mm:ss SSS";
	/**
	 * Parse pattern for startTimeParam and endTimeParam; a value such as "03/15/24 10:30:00" must
	 * match it exactly, seconds included.
	 */
	private static final String DATE_TIME_FORMAT = "MM/dd/yy HH:mm:ss";

	/**
	 * Get the Server logs for a server.
	 * @param request The http request
	 * @param serverName the Server name
	 * @param filter used to determine which fields to include
	 * @returns A list of {@link JSONObject} representing the logs (see {@link JsonFilter} and {@link JsonUtil#put(JSONObject, String, Object)}
	 */
    public static List<JSONObject> serverLogs(HttpServletRequest request, String serverName, JsonFilter filter) throws Exception 
	{
        return serverLogs(request, serverName,  new  WlsTargetFilter(), filter );
    }

    /// Map from lower case data access column name to REST name
    private static Map<String,String> wldfToRestProp = new HashMap<String,String>();

    static
    {
        // Keys must be lower case because lookups lower-case the column name first; columns with
        // no entry here are left out of the output.
        wldfToRestProp.put("recordid", "recordId");
        wldfToRestProp.put("timestamp", "timeStamp");
        wldfToRestProp.put("severity", "severity");
        wldfToRestProp.put("subsystem", "subSystem");
        wldfToRestProp.put("msgid", "msgId");
        wldfToRestProp.put("message", "message");
        wldfToRestProp.put("host", "host");
        wldfToRestProp.put("remoteuser", "remoteUser");
        wldfToRestProp.put("authuser", "authUser");
        wldfToRestProp.put("request", "request");
        wldfToRestProp.put("status", "status");
        wldfToRestProp.put("userid", "userId");
        wldfToRestProp.put("contextid", "contextId");
        wldfToRestProp.put("datasource", "datasource");
        wldfToRestProp.put("profiletype", "profileType");
        wldfToRestProp.put("user", "user");
        wldfToRestProp.put("profileinformation", "profileInformation");
    }

    /**
     * Get the Server logs for a server.
     * @param request The http request
     * @param serverName the Server name
     * @param targetFilter used to determine Server visibility
     * @param filter used to determine which fields to include
     * @returns A list of {@link JSONObject} representing the logs (see {@link JsonFilter} and {@link JsonUtil#put(JSONObject, String, Object)}
     */
    public static List<JSONObject> serverLogs(HttpServletRequest request, String serverName,
                                              TargetFilter targetFilter, JsonFilter filter) throws Exception
    {
        ServerRuntimeMBean serverRuntimeMBean = getServerRuntime(request, serverName, targetFilter);

        // An unknown or invisible server gives null rather than an empty list, so callers can tell
        // "no such server" apart from "no logs".
        if (serverRuntimeMBean == null) return null;

        // The logs
        ArrayList<JSONObject> result = new ArrayList<JSONObject>(10);

        WLDFRuntimeMBean wldfRuntime = serverRuntimeMBean.getWLDFRuntime();
        WLDFAccessRuntimeMBean wldfAccessRuntime = wldfRuntime.getWLDFAccessRuntime();
        String[] availableAccessorNames = wldfAccessRuntime.getAvailableDiagnosticDataAccessorNames();
        for (String logicalName : availableAccessorNames)
        {
            // Only accessor names containing "log", compared in the request's locale, are treated
            // as logs.
            if (logicalName.toLowerCase(request.getLocale()).indexOf("log") > -1)
            {
                JSONObject log = new JSONObject();
                JsonUtil.put(log, "name", logicalName);

                // Each entry is trimmed in a fresh filter scope so field selection starts over for
                // every object.
                result.add(filter.newScope().trim(log));
            }
        }

        return result;
    }

    /**
     * Get the Server logs for a server.
     * @param request The http request
     * @param serverName the Server name
     * @param logName the log name (from {@link #serverLogs(HttpServletRequest, String, JsonFilter)}
     * @param maxResults the maximum number of results to include from the end of the log, or -1 for all.
     * @param startTimeParam start time, or null for log start.  Format: {@link #DATE_TIME_FORMAT}
     * @param endTimeParam end time or null for log end.  Format: {@link #DATE_TIME_FORMAT}
     * @param queryParam the query passed to the data access runtime.
     * @param filter used to determine which fields to include
     * @returns A list of {@link JSONObject} representing the logs (see {@link JsonFilter} and {@link JsonUtil#put(JSONObject, String, Object)}
     * If the log can not be found or is not a log, return null
     */
    public static List<JSONObject> serverLog(HttpServletRequest request, String serverName, String logName, long maxResults,
                                             String startTimeParam, String endTimeParam, String queryParam,
                                             JsonFilter filter) throws Exception
    {
        return serverLog(request, serverName, logName, maxResults, startTimeParam, endTimeParam, queryParam,
                new WlsTargetFilter(), filter);
    }

    /**
     * Get the Server logs for a server.
     * @param request The http request
     * @param serverName the Server name
     * @param logName the log name (from {@link #serverLogs(HttpServletRequest, String, JsonFilter)}
     * @param maxResults the maximum number of results to include from the end of the log, or -1 for all.
     * @param startTimeParam start time, or null for log start.  Format: {@link #DATE_TIME_FORMAT}
     * @param endTimeParam end time or null for log end.  Format: {@link #DATE_TIME_FORMAT}
     * @param queryParam the query passed to the data access runtime.
     * @param targetFilter used to determine Server visibility
     * @param filter used to determine which fields to include
     * @returns A list of {@link JSONObject} representing the logs (see {@link JsonFilter} and {@link JsonUtil#put(JSONObject, String, Object)}
     * If the log can not be found or is not a log, return null
     */
    public static List<JSONObject> serverLog(HttpServletRequest request, String serverName, String logName, long maxResults,
                                             String startTimeParam, String endTimeParam, String queryParam,
                                             TargetFilter targetFilter,
                                             JsonFilter filter) throws Exception
    {
        ServerRuntimeMBean serverRuntimeMBean = getServerRuntime(request, serverName, targetFilter);

        if (serverRuntimeMBean == null) return null;


        // With a limit the oldest entry is removed from the front for every record past the limit,
        // which is constant time on a LinkedList but would shift the whole array on an ArrayList.
        List<JSONObject> result = maxResults > 0 ? new LinkedList<JSONObject>() : new ArrayList<JSONObject>();

        WLDFDataAccessRuntimeMBean dataAccess = null;

        // Any failure in the WLDF lookup chain is treated like an unknown log name and ends with a
        // null result below.
        try
        {
            WLDFRuntimeMBean wldfRuntime = serverRuntimeMBean.getWLDFRuntime();
            WLDFAccessRuntimeMBean wldfAccessRuntime = wldfRuntime.getWLDFAccessRuntime();

            dataAccess = wldfAccessRuntime.lookupWLDFDataAccessRuntime(logName);
        }
        catch (Throwable t)
        {
            // IGNORE
        }

        if (dataAccess == null) return null;

        Iterator iterator = null;

        // Time-range retrieval is used only when a start time is given; an end time without a
        // start is ignored and the whole log is read by record id.
        if (startTimeParam != null && startTimeParam.length() > 0)
        {
            long startTime = 0;
            long endTime   = Long.MAX_VALUE;

            startTime = parseDate(startTimeParam, startTime);
            // A missing end time falls back to Long.MAX_VALUE, meaning up to the end of the log;
            // parse errors propagate to the caller.
            endTime   = parseDate(endTimeParam, endTime);

            iterator = dataAccess.retrieveDataRecords(startTime, endTime, queryParam);
        }
        else
        {
            long startId = 1;
            long endId   = Long.MAX_VALUE;

            // Ids start at 1 and the upper bounds are unlimited, so every record matching
            // queryParam is returned.
            iterator = dataAccess.retrieveDataRecords(startId, endId, Long.MAX_VALUE, queryParam);
        }

        ColumnInfo[] columnInfo   = dataAccess.getColumns();

        // SimpleDateFormat is not thread safe, so a new one is made per call and shared only
        // within this loop.
        SimpleDateFormat formatter = new SimpleDateFormat(TIMESTAMP_FORMAT);

        int cnt = 0;

        while (iterator.hasNext())
        {
            DataRecord dataRecord = (DataRecord)iterator.next();
            JSONObject logEntry   = new JSONObject();


            for (int j = 0; j < columnInfo.length; j++)
            {
                // dataRecord.get(j) relies on the column order of getColumns matching the record's
                // field order.
                String property = wldfToRestProp.get(columnInfo[j].getColumnName().toLowerCase()); // lower for new REST props
                if (property != null)
                {
                    Object value = dataRecord.get(j);
                    // Null values become the empty string, so mapped keys are always present in
                    // the entry.
                    String strValue = ( value != null ? value.toString() : "" );

                    if ("timeStamp".equals(property))
                    {
                        // A timestamp that is not a plain long is dropped silently, and the entry
                        // is still added without timeStamp.
                        try
                        {
                            // Message timestamp
                            long tstamp = Long.parseLong(strValue);

                            logEntry.put(property, getFormattedTimestamp(formatter, tstamp));
                        }
                        catch(Exception ex)
                        {
                            // IGNORE
                        }
                    }
                    else
                    {
                        logEntry.put(property, strValue);
                    }
                }
            }

            // Only return the most recent maxResults records; the oldest record is dropped from the front of the list.
            if (maxResults > 0 && cnt >= maxResults)
            {
                result.remove(0);
            }

            result.add(filter.newScope().trim(logEntry));

            cnt++;
        }

        return result;
    }

    /**
     * Blank or null input yields the default; any other non-numeric text throws
     * NumberFormatException.
     */
    public static long parseLong(String value, long defaultLongValue) throws NumberFormatException
    {
        if (value == null || value.trim().length() == 0) return defaultLongValue;

        return Long.parseLong(value);
    }

    public static long parseDate(String dateString, long defaultDateValue) throws Exception
    {
        // Parsed in the JVM default time zone, so the same string maps to different instants on
        // differently configured servers.
        if (dateString == null || dateString.trim().length() == 0) return defaultDateValue;

        return new SimpleDateFormat(DATE_TIME_FORMAT)
				.parse(dateString).getTime();
    }



    //
    // Private methods
    //

    private static ServerRuntimeMBean getServerRuntime(HttpServletRequest request, String serverName,
                                                       TargetFilter targetFilter)
            throws Exception
    {
        // Visibility is checked before the runtime lookup, so a server hidden by targetFilter is
        // reported as absent even if it exists.
        for (ServerMBean server : targetFilter.getVisibleServers(request))
        {
            if (server.getName().equals(serverName))
            {
                return MBeanUtils.getServerRuntime(request, serverName);
            }
        }

        return null;
    }

    private static String getFormattedTimestamp(SimpleDateFormat formatter, long timestamp)
    {
        // Date for the given time
        Date date = new Date(timestamp);

        // Format the time
        StringBuffer buf = new StringBuffer();
        // FieldPosition(0) is required by the API but its result is not used.
        buf = formatter.format(date, buf, new FieldPosition(0));

        return buf.toString();
    }
}
