// Stand-in for the host application server: WarDetector, recognises web archives by suffix or by
// a WEB-INF directory.
package weblogic.utils.application;

import java.io.File;

public class WarDetector {
  public static final WarDetector instance = new WarDetector();

  private static final String[] SUFFIXES = {".war"};

  public String[] getSuffixes() {
    return SUFFIXES.clone();
  }

  public boolean suffixed(String name) {
    for (String suffix : SUFFIXES) {
      if (name.endsWith(suffix)) {
        return true;
      }
    }
    return false;
  }

  public boolean isWar(File file) {
    return suffixed(file.getName()) || new File(file, "WEB-INF").isDirectory();
  }
}
