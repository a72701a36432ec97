// Stand-in for the host application server: JarFileUtils, tells a zip archive and extracts it.
package weblogic.utils.jars;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class JarFileUtils {
  /** True when the file is a zip (jar, war, ear) archive: it starts with the local-header magic. */
  public static boolean isJar(File file) {
    if (!file.isFile()) {
      return false;
    }
    try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
      return in.readInt() == 0x504B0304;
    } catch (IOException e) {
      return false;
    }
  }

  public static void extract(File jar, File dir) throws IOException {
    String root = dir.getCanonicalPath() + File.separator;
    try (ZipFile zip = new ZipFile(jar)) {
      Enumeration<? extends ZipEntry> entries = zip.entries();
      while (entries.hasMoreElements()) {
        ZipEntry entry = entries.nextElement();
        File target = new File(dir, entry.getName());
        if (!target.getCanonicalPath().startsWith(root)) {
          throw new IOException("Entry outside the target directory: " + entry.getName());
        }
        if (entry.isDirectory()) {
          target.mkdirs();
          continue;
        }
        target.getParentFile().mkdirs();
        try (InputStream in = zip.getInputStream(entry)) {
          Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }
}
