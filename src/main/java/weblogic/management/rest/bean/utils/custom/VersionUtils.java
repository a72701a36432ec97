package weblogic.management.rest.bean.utils.custom;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.utils.JsonFilter;

import weblogic.management.rest.lib.bean.utils.SupportedVersions;

/**
 * Builds the JSON descriptions of the REST API versions.
 */
public class VersionUtils extends SupportedVersions {
        
    /**
     * Returns the JSON object describing the specified version.
     * 
     * @param version
     * @param propertiesFilter
     * @param linksFilter
     * @return
     * @throws Exception
     */
    public static JSONObject getVersion(
            String version,
            JsonFilter propertiesFilter,
            JsonFilter linksFilter)
            throws Exception
    {
        // Only the version whose number equals LATEST_VERSION_NUMBER is "active". Every other
        // version is "deprecated".
        boolean isLatest = getVersionNumber(version) == LATEST_VERSION_NUMBER; 
        String lifecycle = isLatest ? "active" : "deprecated";
        return getVersion(version, isLatest, lifecycle, propertiesFilter, linksFilter);
    }

    /**
     * Returns the JSON object describing the specified version.
     * 
     * @param version
     * @param isLatest
     * @param lifecycle
     * @param propertiesFilter
     * @param linksFilter
     * @return
     * @throws Exception
     */
    private static JSONObject getVersion(
            String version,
            boolean isLatest,
            String lifecycle,
            JsonFilter propertiesFilter, 
            JsonFilter linksFilter)
            throws Exception
    {
        JsonFilter.Scope filter = propertiesFilter.newScope();
          
        JSONObject item = new JSONObject();
        // Reports the name stored for the version's number, which may differ from the string
        // passed in.
        String actualVersionName = (String) getVersionNames().get(getVersionNumber(version));
        addPropertyToItem(item, filter, "version", actualVersionName);

        addPropertyToItem(item, filter, "isLatest", isLatest);
        addPropertyToItem(item, filter, "lifecycle", lifecycle);

        return item;
    }
    
    /**
     * A property the filter excludes is left out entirely, not set to null.
     */
    private static void addPropertyToItem(JSONObject item, JsonFilter.Scope filter, String property, Object value) throws Exception {
        if (filter.include(property)) { item.put(property, value); }
    }
}
