// Stand-in for the host application server: JDBCDriverInfoFactory, with the members this project calls.
// The JDBC driver catalogue read by JDBCConnectionMetaDataParser: database vendors in catalogue
// order, each with its driver templates. Lookups return fresh copies of the templates.
package weblogic.jdbc.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JDBCDriverInfoFactory {
  /** Driver templates by vendor name, both in catalogue order. */
  private final Map<String, List<JDBCDriverInfo>> driversByVendor;

  JDBCDriverInfoFactory(Map<String, List<JDBCDriverInfo>> driversByVendor) {
    Map<String, List<JDBCDriverInfo>> copy = new LinkedHashMap<>();
    for (Map.Entry<String, List<JDBCDriverInfo>> e : driversByVendor.entrySet()) {
      copy.put(e.getKey(), Collections.unmodifiableList(new ArrayList<>(e.getValue())));
    }
    this.driversByVendor = Collections.unmodifiableMap(copy);
  }

  /** The vendor names in catalogue order, including vendors that list no driver. */
  public String[] getDBMSVendorNames() {
    return driversByVendor.keySet().toArray(new String[0]);
  }

  /**
   * The driver whose name is {@code name} (the first in catalogue order), else the first driver of
   * the vendor named {@code name}; null when there is neither.
   */
  public JDBCDriverInfo getDriverInfo(String name) {
    for (List<JDBCDriverInfo> drivers : driversByVendor.values()) {
      for (JDBCDriverInfo driver : drivers) {
        if (driver.getName().equals(name)) {
          return driver.copy();
        }
      }
    }
    List<JDBCDriverInfo> drivers = driversByVendor.get(name);
    return drivers != null && !drivers.isEmpty() ? drivers.get(0).copy() : null;
  }

  /** Fresh copies of the vendor's driver templates; empty for an unknown vendor. */
  public JDBCDriverInfo[] getDriverInfos(String name) {
    List<JDBCDriverInfo> drivers = driversByVendor.get(name);
    if (drivers == null) {
      return new JDBCDriverInfo[0];
    }
    JDBCDriverInfo[] copies = new JDBCDriverInfo[drivers.size()];
    for (int i = 0; i < copies.length; i++) {
      copies[i] = drivers.get(i).copy();
    }
    return copies;
  }
}
