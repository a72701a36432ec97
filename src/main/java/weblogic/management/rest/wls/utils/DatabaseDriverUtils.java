/*
 * Serves JDBC driver metadata as JSON for REST calls: the vendor list, one vendor with its
 * drivers, the drivers of a vendor, a nested vendor-and-driver listing, a driver's configurable
 * attributes, and a connection URL with properties built from filled-in attribute values. Every
 * path goes through getDriverUtil, which lazily loads a driver catalog from jdbcdrivers.xml in the
 * WebLogic home lib directory and keeps it in static fields for all later calls. Drivers are
 * identified by their toString value, which is written out as "name" and matched again by
 * getDriverInfo. getConnectionFromDriverAttributes reads an "attributes" array of name/value
 * objects, the same shape getTemplateDriverAttributes produces.
 */
package weblogic.management.rest.wls.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.utils.JsonFilter;
import org.glassfish.admin.rest.utils.JsonUtil;

import weblogic.jdbc.utils.JDBCConnectionMetaDataParser;
import weblogic.jdbc.utils.JDBCDriverAttribute;
import weblogic.jdbc.utils.JDBCDriverInfo;
import weblogic.jdbc.utils.JDBCDriverInfoFactory;
import weblogic.jdbc.utils.JDBCURLHelper;
import weblogic.jdbc.utils.JDBCURLHelperFactory;
import weblogic.management.bootstrap.BootStrap;

public class DatabaseDriverUtils {
  /**
   * Catalog of drivers per vendor, built from parser on first use and shared by every request;
   * null until getDriverUtil succeeds.
   */
  private static JDBCDriverInfoFactory mDriverUtil = null;
  private static JDBCConnectionMetaDataParser parser = null;

  /**
   * The parser must exist before the factory, which comes from it. If either step throws, its
   * field stays null and the next call tries that step again. Synchronized, so both are built once.
   */
  private static synchronized JDBCDriverInfoFactory getDriverUtil() throws Exception {
    if (parser == null) {
      parser = new JDBCConnectionMetaDataParser(BootStrap.getPathRelativeWebLogicHome("lib") + File.separator + "jdbcdrivers.xml");
    }

    if (mDriverUtil == null) {
      mDriverUtil = parser.getJDBCDriverInfoFactory();
    }

    return mDriverUtil;
  }

  /**
   * Lists only vendors with at least one driver, each as an object holding just "name" and trimmed
   * by its own filter scope; an empty list, not null, when none qualify.
   */
  public static List<JSONObject> getVendors(HttpServletRequest request, JsonFilter filter) throws Exception {
    List<JSONObject> vendors = new ArrayList<>();

    for (String vendorName : getDriverUtil().getDBMSVendorNames()) {
      if (getDriverUtil().getDriverInfos(vendorName).length > 0) {
        JSONObject vendor = new JSONObject();
        JsonUtil.put(vendor, "name", vendorName);
        vendors.add(filter.newScope().trim(vendor));
      }
    }
    return vendors;
  }

  public static JSONObject getVendor(HttpServletRequest request, String vendorName) throws Exception {
    // Returns null when the vendor has no drivers; unlike getVendors and getDrivers, no JsonFilter
    // is applied here, so every driver field is returned.
    JDBCDriverInfo[] driverInfos = getDriverUtil().getDriverInfos(vendorName);

    if (driverInfos.length > 0) {
      JSONObject vendor = new JSONObject();
      JsonUtil.put(vendor, "name", vendorName);

      JSONArray drivers = new JSONArray();
      for (JDBCDriverInfo driverInfo : driverInfos) {
        JSONObject driver = new JSONObject();
        JsonUtil.put(driver, "name", driverInfo.toString());
        JsonUtil.put(driver, "driverClassName", driverInfo.getDriverClassName());
        JsonUtil.put(driver, "type", driverInfo.getType());
        JsonUtil.put(driver, "testSql", driverInfo.getTestSQL());
        JsonUtil.put(driver, "description", driverInfo.getDescription());
        JsonUtil.put(driver, "forXa", driverInfo.isForXA());

        drivers.put(driver);
      }
      JsonUtil.put(vendor, "drivers", drivers);

      return vendor;
    }

    return null;
  }

  public static List<JSONObject> getDrivers(HttpServletRequest request, String vendorName, JsonFilter filter) throws Exception {
    List<JSONObject> drivers = new ArrayList<>();
    JDBCDriverInfo[] driverInfos = getDriverUtil().getDriverInfos(vendorName);
    for (JDBCDriverInfo driverInfo : driverInfos) {
      JSONObject driver = new JSONObject();

      JsonUtil.put(driver, "name", driverInfo.toString());
      JsonUtil.put(driver, "driverClassName", driverInfo.getDriverClassName());
      JsonUtil.put(driver, "type", driverInfo.getType());
      JsonUtil.put(driver, "testSql", driverInfo.getTestSQL());
      JsonUtil.put(driver, "description", driverInfo.getDescription());
      JsonUtil.put(driver, "forXa", driverInfo.isForXA());

      drivers.add(filter.newScope().trim(driver));
    }

    // Returns null rather than an empty list when the vendor has no drivers, so callers treat null
    // as not found.
    return drivers.size() > 0 ? drivers : null;
  }

  public static List<JSONObject> getDatabaseDrivers(HttpServletRequest request, JsonFilter filter) throws Exception {
    List<JSONObject> vendors = new ArrayList<>();

    for (String vendorName : getDriverUtil().getDBMSVendorNames()) {
      JSONObject vendor = new JSONObject();
      JsonUtil.put(vendor, "name", vendorName);

      JSONArray drivers = new JSONArray();
      JDBCDriverInfo[] driverInfos = getDriverUtil().getDriverInfos(vendorName);
      for (JDBCDriverInfo driverInfo : driverInfos) {
        JSONObject driver = new JSONObject();

        JsonUtil.put(driver, "name", driverInfo.toString());
        JsonUtil.put(driver, "driverClassName", driverInfo.getDriverClassName());
        JsonUtil.put(driver, "type", driverInfo.getType());
        JsonUtil.put(driver, "testSql", driverInfo.getTestSQL());
        JsonUtil.put(driver, "description", driverInfo.getDescription());
        JsonUtil.put(driver, "forXa", driverInfo.isForXA());

        drivers.put(driver);
      }
      // Vendors with no drivers are left out; the filter scope trims the vendor object, with the
      // drivers array nested inside it.
      if (drivers.length() > 0) {
        JsonUtil.put(vendor, "drivers", drivers);
        vendors.add(filter.newScope().trim(vendor));
      }
    }
    return vendors;
  }

  /**
   * Returns null when the vendor or driver name does not match; each attribute's "value" starts
   * equal to its defaultValue, and the two booleans are put directly with JSONObject.put.
   */
  public static JSONObject getTemplateDriverAttributes(HttpServletRequest request, String vendorName, String driverName) throws Exception {
    JDBCDriverInfo driverInfo = getDriverInfo(vendorName, driverName);
    if (driverInfo == null) {
      return null;
    }

    JSONObject item = new JSONObject();

    JSONArray attrs = new JSONArray();

    Collection<JDBCDriverAttribute> attrCollection = driverInfo.getDriverAttributes().values();
    for (JDBCDriverAttribute attribute : attrCollection) {
      JSONObject attr = new JSONObject();
      JsonUtil.put(attr, "name", attribute.getName());
      JsonUtil.put(attr, "description", attribute.getDescription());
      JsonUtil.put(attr, "defaultValue", attribute.getDefaultValue());
      JsonUtil.put(attr, "value", attribute.getDefaultValue());
      attr.put("inUrl", attribute.isInURL());
      attr.put("required", attribute.isRequired());
      attrs.put(attr);
    }

    JsonUtil.put(item, "attributes", attrs);
    // Names the attribute that carries the password; it matches the "DbmsPassword" name that
    // getConnectionFromDriverAttributes routes to setPassword.
    JsonUtil.put(item, "passwordAttributeName", "DbmsPassword");

    return item;
  }

  public static JSONObject getConnectionFromDriverAttributes(HttpServletRequest request, String vendorName, String driverName, JSONObject driverAttributes) throws Exception {
    JDBCDriverInfo driverInfo = getDriverInfo(vendorName, driverName);
    if (driverInfo == null) {
      return null;
    }


    // getJSONArray throws when the body has no "attributes" array, so such a body fails before any
    // setter on driverInfo runs.
    JSONArray attrs = driverAttributes.getJSONArray("attributes");
    for (int i = 0; i < attrs.length(); i++) {
      JSONObject attr = attrs.getJSONObject(i);
      String name = JsonUtil.getString(attr, "name", null);
      String value = JsonUtil.getString(attr, "value", null);
      // Five fixed names map to dedicated setters; any other name goes to setUknownAttribute as a
      // name/value pair, e.g. {"name":"DbmsHost","value":"db1"} calls setDbmsHost("db1").
      if ("DbmsHost".equals(name)) {
        driverInfo.setDbmsHost(value);
      } else if("DbmsPort".equals(name)) {
        driverInfo.setDbmsPort(value);
      } else if("DbmsName".equals(name)) {
        driverInfo.setDbmsName(value);
      } else if("DbmsUsername".equals(name)) {
        driverInfo.setUserName(value);
      } else if("DbmsPassword".equals(name)) {
        driverInfo.setPassword(value);
      } else {
        driverInfo.setUknownAttribute(name, value);
      }
    }

    // The URL helper is obtained from driverInfo only after every attribute value has been
    // applied, so the setters above must run first.
    JDBCURLHelper helper = JDBCURLHelperFactory.newInstance().getJDBCURLHelper(driverInfo);

    JSONObject databaseConnection = new JSONObject();
    databaseConnection.put("driverName", driverInfo.getDriverClassName());
    databaseConnection.put("url", helper.getURL());

    JSONArray properties = new JSONArray();
    // A null Properties yields an empty "properties" array rather than a missing key.
    Properties props = helper.getProperties();
    if (props != null) {
      for (String name : props.stringPropertyNames()) {
        JSONObject property = new JSONObject();

        JsonUtil.put(property, "name", name);
        JsonUtil.put(property, "value", props.getProperty(name));

        properties.put(property);
      }
    }
    databaseConnection.put("properties", properties);

    return databaseConnection;
  }

  /**
   * True when the catalog has driver info for the vendor name.
   */
  private static boolean haveVendor(String vendorName) throws Exception {
    return getDriverUtil().getDriverInfo(vendorName) != null;
  }

  /**
   * Linear search by toString over the vendor's drivers; the first match wins and null means no
   * match.
   */
  private static JDBCDriverInfo getDriverInfo(String vendorName, String driverName) throws Exception {
    JDBCDriverInfo[] driverInfos = getDriverUtil().getDriverInfos(vendorName);
    for(JDBCDriverInfo driverInfo : driverInfos) {
      if(driverInfo.toString().equals(driverName)) {
        return driverInfo;
      }
    }
    return null;
  }
}
