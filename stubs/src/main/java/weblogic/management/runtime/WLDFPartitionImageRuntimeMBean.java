// Stand-in for the host application server: WLDFPartitionImageRuntimeMBean, diagnostic image capture.
package weblogic.management.runtime;

import java.io.File;

public interface WLDFPartitionImageRuntimeMBean extends RuntimeMBean {
  File findImageFile(String name);

  /** Names of the images captured so far. */
  String[] getAvailableCapturedImages();
}
