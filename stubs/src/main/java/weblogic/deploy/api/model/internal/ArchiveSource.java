// Stand-in for the host application server: the read access to a deployable unit that the JSR-88
// tooling works on. One abstraction over an exploded directory, a zip archive (ear, war, jar, rar),
// an archive nested inside another one (read into memory) and a single descriptor file (a JDBC or
// JMS module deployed on its own). Entry names are relative, '/'-separated paths.
package weblogic.deploy.api.model.internal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public abstract class ArchiveSource implements Closeable {
  public static final String MANIFEST = "META-INF/MANIFEST.MF";

  private final String name;

  protected ArchiveSource(String name) {
    this.name = name;
  }

  /**
   * Opens a directory (exploded unit), a zip archive (recognised by its content, not its suffix) or
   * a plain file (a single descriptor).
   */
  public static ArchiveSource open(File file) throws IOException {
    if (file == null || !file.exists()) {
      throw new IOException("No such file or directory: " + file);
    }
    if (file.isDirectory()) {
      return new DirSource(file.getName(), file);
    }
    if (isZip(file)) {
      return new ZipFileSource(file);
    }
    return new SingleFileSource(file);
  }

  /** True when the file starts with a zip local-file or end-of-central-directory header. */
  public static boolean isZip(File file) {
    if (!file.isFile()) {
      return false;
    }
    try (InputStream in = new FileInputStream(file)) {
      byte[] head = new byte[4];
      int n = readFully(in, head);
      return n == 4 && isZipHeader(head);
    } catch (IOException e) {
      return false;
    }
  }

  static boolean isZipHeader(byte[] b) {
    return b.length >= 4 && b[0] == 'P' && b[1] == 'K'
        && ((b[2] == 3 && b[3] == 4) || (b[2] == 5 && b[3] == 6));
  }

  private static int readFully(InputStream in, byte[] buf) throws IOException {
    int off = 0;
    while (off < buf.length) {
      int n = in.read(buf, off, buf.length - off);
      if (n < 0) {
        break;
      }
      off += n;
    }
    return off;
  }

  /** Normalises an entry path: forward slashes, no leading "/" or "./". */
  public static String normalize(String path) {
    if (path == null) {
      return "";
    }
    String p = path.replace('\\', '/');
    while (p.startsWith("/") || p.startsWith("./")) {
      p = p.startsWith("/") ? p.substring(1) : p.substring(2);
    }
    while (p.endsWith("/")) {
      p = p.substring(0, p.length() - 1);
    }
    return p;
  }

  /** The file or module name of this unit (e.g. "app.war", or a module URI inside an EAR). */
  public String getName() {
    return name;
  }

  /** The file on disk behind this unit, or null for an archive nested in another one. */
  public File getFile() {
    return null;
  }

  /** Whether this unit is a zip archive (top level or nested), as opposed to a directory or file. */
  public abstract boolean isArchive();

  /** Whether a file entry exists at this path. */
  public abstract boolean hasEntry(String path);

  /** Whether a directory (explicit or implied by entries below it) exists at this path. */
  public abstract boolean isDirectory(String path);

  /** Opens a file entry, or returns null when there is none. */
  public abstract InputStream getEntry(String path) throws IOException;

  /** All file entries, sorted. */
  public abstract List<String> list();

  /** The file entries directly inside a directory (names relative to this unit), sorted. */
  public List<String> list(String dir) {
    String prefix = normalize(dir);
    prefix = prefix.length() == 0 ? "" : prefix + "/";
    List<String> result = new ArrayList<String>();
    for (String entry : list()) {
      if (entry.startsWith(prefix) && entry.indexOf('/', prefix.length()) < 0) {
        result.add(entry);
      }
    }
    return result;
  }

  /** The names (relative to this unit) of the directories directly inside a directory, sorted. */
  public List<String> listDirectories(String dir) {
    String prefix = normalize(dir);
    prefix = prefix.length() == 0 ? "" : prefix + "/";
    List<String> result = new ArrayList<String>();
    for (String entry : list()) {
      if (entry.startsWith(prefix)) {
        int slash = entry.indexOf('/', prefix.length());
        if (slash > 0) {
          String sub = entry.substring(0, slash);
          if (!result.contains(sub)) {
            result.add(sub);
          }
        }
      }
    }
    Collections.sort(result);
    return result;
  }

  /** Reads a file entry completely, or returns null when there is none. */
  public byte[] read(String path) throws IOException {
    InputStream in = getEntry(path);
    if (in == null) {
      return null;
    }
    try {
      return toBytes(in);
    } finally {
      in.close();
    }
  }

  /** The manifest of this unit, or null when it has none (a single descriptor file never has one). */
  public Manifest getManifest() throws IOException {
    InputStream in = getEntry(MANIFEST);
    if (in == null) {
      return null;
    }
    try {
      return new Manifest(in);
    } finally {
      in.close();
    }
  }

  /**
   * Opens a unit inside this one: a sub-directory (exploded module in an exploded EAR) or a nested
   * zip archive. Returns null when nothing is there or the entry is not an archive.
   */
  public ArchiveSource nested(String path) throws IOException {
    String p = normalize(path);
    if (isDirectory(p) && !hasEntry(p)) {
      return new SubDirSource(this, p);
    }
    byte[] bytes = read(p);
    if (bytes == null || !isZipHeader(bytes)) {
      return null;
    }
    return new MemoryZipSource(p, bytes);
  }

  @Override
  public void close() throws IOException {
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + name + ")";
  }

  static byte[] toBytes(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    int n;
    while ((n = in.read(buf)) >= 0) {
      out.write(buf, 0, n);
    }
    return out.toByteArray();
  }

  // ---------------------------------------------------------------------------------------------

  /** An exploded unit on disk. */
  static final class DirSource extends ArchiveSource {
    private final File root;

    DirSource(String name, File root) {
      super(name);
      this.root = root;
    }

    @Override
    public File getFile() {
      return root;
    }

    @Override
    public boolean isArchive() {
      return false;
    }

    private File file(String path) {
      String p = normalize(path);
      if (p.length() == 0) {
        return root;
      }
      if (p.equals("..") || p.startsWith("../") || p.contains("/../") || p.endsWith("/..")) {
        return null;
      }
      return new File(root, p.replace('/', File.separatorChar));
    }

    @Override
    public boolean hasEntry(String path) {
      File f = file(path);
      return f != null && f.isFile();
    }

    @Override
    public boolean isDirectory(String path) {
      File f = file(path);
      return f != null && f.isDirectory();
    }

    @Override
    public InputStream getEntry(String path) throws IOException {
      File f = file(path);
      if (f == null || !f.isFile()) {
        return null;
      }
      return new FileInputStream(f);
    }

    @Override
    public List<String> list() {
      List<String> result = new ArrayList<String>();
      collect(root, "", result);
      Collections.sort(result);
      return result;
    }

    private static void collect(File dir, String prefix, List<String> result) {
      File[] files = dir.listFiles();
      if (files == null) {
        return;
      }
      for (File f : files) {
        if (f.isDirectory()) {
          collect(f, prefix + f.getName() + "/", result);
        } else {
          result.add(prefix + f.getName());
        }
      }
    }
  }

  /** A directory inside another unit (an exploded module inside an exploded EAR). */
  static final class SubDirSource extends ArchiveSource {
    private final ArchiveSource parent;
    private final String prefix;

    SubDirSource(ArchiveSource parent, String dir) {
      super(dir);
      this.parent = parent;
      this.prefix = dir + "/";
    }

    @Override
    public File getFile() {
      File p = parent.getFile();
      return p != null && p.isDirectory() ? new File(p, prefix.replace('/', File.separatorChar)) : null;
    }

    @Override
    public boolean isArchive() {
      return false;
    }

    @Override
    public boolean hasEntry(String path) {
      return parent.hasEntry(prefix + normalize(path));
    }

    @Override
    public boolean isDirectory(String path) {
      String p = normalize(path);
      return p.length() == 0 || parent.isDirectory(prefix + p);
    }

    @Override
    public InputStream getEntry(String path) throws IOException {
      return parent.getEntry(prefix + normalize(path));
    }

    @Override
    public List<String> list() {
      List<String> result = new ArrayList<String>();
      for (String entry : parent.list()) {
        if (entry.startsWith(prefix)) {
          result.add(entry.substring(prefix.length()));
        }
      }
      return result;
    }
  }

  /** Common part of the two zip sources: entries known by name. */
  abstract static class ZipSourceBase extends ArchiveSource {
    ZipSourceBase(String name) {
      super(name);
    }

    abstract Map<String, ?> entries();

    @Override
    public boolean isArchive() {
      return true;
    }

    @Override
    public boolean hasEntry(String path) {
      return entries().containsKey(normalize(path));
    }

    @Override
    public boolean isDirectory(String path) {
      String p = normalize(path);
      if (p.length() == 0) {
        return true;
      }
      String prefix = p + "/";
      for (String entry : entries().keySet()) {
        if (entry.startsWith(prefix)) {
          return true;
        }
      }
      return false;
    }

    @Override
    public List<String> list() {
      List<String> result = new ArrayList<String>(entries().keySet());
      Collections.sort(result);
      return result;
    }
  }

  /** A zip archive on disk; kept open until close(). */
  static final class ZipFileSource extends ZipSourceBase {
    private final File file;
    private final ZipFile zip;
    private final Map<String, ZipEntry> entries = new LinkedHashMap<String, ZipEntry>();

    ZipFileSource(File file) throws IOException {
      super(file.getName());
      this.file = file;
      this.zip = new ZipFile(file);
      Enumeration<? extends ZipEntry> e = zip.entries();
      while (e.hasMoreElements()) {
        ZipEntry entry = e.nextElement();
        if (!entry.isDirectory()) {
          entries.put(normalize(entry.getName()), entry);
        }
      }
    }

    @Override
    public File getFile() {
      return file;
    }

    @Override
    Map<String, ?> entries() {
      return entries;
    }

    @Override
    public InputStream getEntry(String path) throws IOException {
      ZipEntry entry = entries.get(normalize(path));
      return entry == null ? null : zip.getInputStream(entry);
    }

    @Override
    public void close() throws IOException {
      zip.close();
    }
  }

  /** A zip archive nested in another unit, read into memory. */
  static final class MemoryZipSource extends ZipSourceBase {
    private final Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();

    MemoryZipSource(String name, byte[] bytes) throws IOException {
      super(name);
      ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes));
      try {
        ZipEntry entry;
        while ((entry = in.getNextEntry()) != null) {
          if (!entry.isDirectory()) {
            entries.put(normalize(entry.getName()), toBytes(in));
          }
        }
      } finally {
        in.close();
      }
    }

    @Override
    Map<String, ?> entries() {
      return entries;
    }

    @Override
    public InputStream getEntry(String path) {
      byte[] bytes = entries.get(normalize(path));
      return bytes == null ? null : new ByteArrayInputStream(bytes);
    }
  }

  /** A single descriptor file (e.g. "ds1-jdbc.xml"); its only entry is its own file name. */
  static final class SingleFileSource extends ArchiveSource {
    private final File file;

    SingleFileSource(File file) {
      super(file.getName());
      this.file = file;
    }

    @Override
    public File getFile() {
      return file;
    }

    @Override
    public boolean isArchive() {
      return false;
    }

    @Override
    public boolean hasEntry(String path) {
      return getName().equals(normalize(path));
    }

    @Override
    public boolean isDirectory(String path) {
      return normalize(path).length() == 0;
    }

    @Override
    public InputStream getEntry(String path) throws IOException {
      return hasEntry(path) ? new FileInputStream(file) : null;
    }

    @Override
    public List<String> list() {
      return Collections.singletonList(getName());
    }
  }
}
