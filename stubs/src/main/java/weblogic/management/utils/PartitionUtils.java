// Stand-in for the host application server: PartitionUtils, with the members this project calls.
package weblogic.management.utils;

import java.rmi.UnknownHostException;

public class PartitionUtils {
  public static PartitionUtils.URLInfo findPartitionHttpURL(String string1, String string2) throws UnknownHostException {
    throw new UnsupportedOperationException();
  }

  public static class URLInfo {
    public String getUrl() {
    throw new UnsupportedOperationException();
    }

  }
}
