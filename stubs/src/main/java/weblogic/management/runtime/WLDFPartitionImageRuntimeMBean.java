// Stand-in for the host application server: WLDFPartitionImageRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

import java.io.File;

public interface WLDFPartitionImageRuntimeMBean extends RuntimeMBean {
  File findImageFile(String name);
}
