// Stand-in for the host application server: PartitionUtils, the URL at which a server of the domain
// answers HTTP. The stand-in has no partitions of its own: every partition reaches a server at the
// server's URL (weblogic.protocol.URLManager: from the server's configuration, while it is up).
package weblogic.management.utils;

import java.rmi.UnknownHostException;

import weblogic.protocol.URLManager;

public class PartitionUtils {
  /**
   * The HTTP URL of server string2 for partition string1 (null: the domain), or null when the server
   * is not configured or not running.
   *
   * @throws UnknownHostException when the server's listen address does not resolve
   */
  public static PartitionUtils.URLInfo findPartitionHttpURL(String string1, String string2) throws UnknownHostException {
    String url = URLManager.getInstance().findURL(string2, "http");
    return url == null ? null : new URLInfo(url, string1);
  }

  public static class URLInfo {
    private final String url;
    private final String partitionName;

    public URLInfo(String url, String partitionName) {
      this.url = url;
      this.partitionName = partitionName;
    }

    public String getUrl() {
      return url;
    }

    /** The partition the URL was asked for (null: the domain). */
    public String getPartitionName() {
      return partitionName;
    }

    @Override
    public String toString() {
      return url;
    }
  }
}
