// Stand-in for the host application server: FileUtils, file helpers (recursive delete).
package weblogic.utils;

import java.io.File;

public class FileUtils {
  public static void remove(File file) {
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        remove(child);
      }
    }
    file.delete();
  }
}
