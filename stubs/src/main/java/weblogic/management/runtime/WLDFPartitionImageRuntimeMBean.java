// Stand-in for the host application server: WLDFPartitionImageRuntimeMBean, diagnostic image capture.
package weblogic.management.runtime;

import java.io.File;

public interface WLDFPartitionImageRuntimeMBean extends RuntimeMBean {
  File findImageFile(String name);

  /** Names of the images captured so far. */
  String[] getAvailableCapturedImages();

  /** Captures an image with the server's configured lockout (ServerDiagnosticConfig.imageTimeout). */
  WLDFImageCreationTaskRuntimeMBean captureImage();

  /** Captures an image; no further capture is accepted for lockoutMinutes afterwards. */
  WLDFImageCreationTaskRuntimeMBean captureImage(int lockoutMinutes);

  /** The captures made since the server started (the latest ones). */
  WLDFImageCreationTaskRuntimeMBean[] getWLDFImageCreationTaskRuntimes();
}
