// Stand-in for the host application server: the JSR-88 DeployableObject of one module read from an
// archive, an exploded directory, a module nested in an EAR, or a JDBC/JMS module file.
package weblogic.deploy.api.model.internal;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.enterprise.deploy.model.DDBean;
import javax.enterprise.deploy.model.DDBeanRoot;
import javax.enterprise.deploy.shared.ModuleType;

import org.w3c.dom.Document;

import weblogic.deploy.api.model.WebLogicDeployableObject;
import weblogic.deploy.api.shared.WebLogicModuleType;

@SuppressWarnings({"rawtypes", "deprecation"})
public class DeployableObjectImpl implements WebLogicDeployableObject {
  private final ArchiveSource source;
  private final ModuleType type;
  private final String uri;
  private final String descriptorPath;   // the standard descriptor's path
  private final boolean descriptorOnly;  // a JDBC/JMS module: the unit is that one file
  private final Map<String, DDBeanRootImpl> roots = new HashMap<String, DDBeanRootImpl>();
  private ClassLoader loader;

  /**
   * @param source         where the module's files are read from
   * @param type           the module type
   * @param uri            the module URI in its EAR, or the unit's file name
   * @param descriptorPath for a module that is a single descriptor file inside {@code source} (a
   *                       JDBC or JMS module of an EAR, or a module file deployed on its own), its
   *                       path; null for a regular module
   */
  public DeployableObjectImpl(ArchiveSource source, ModuleType type, String uri, String descriptorPath) {
    this.source = source;
    this.type = type;
    this.uri = uri;
    this.descriptorOnly = descriptorPath != null;
    this.descriptorPath = descriptorPath != null ? ArchiveSource.normalize(descriptorPath)
                                                 : standardDescriptor(type);
  }

  /** The path of the standard descriptor of a module type, or null (descriptor-file modules). */
  public static String standardDescriptor(ModuleType type) {
    if (type == ModuleType.EAR) {
      return "META-INF/application.xml";
    } else if (type == ModuleType.WAR) {
      return "WEB-INF/web.xml";
    } else if (type == ModuleType.EJB) {
      return "META-INF/ejb-jar.xml";
    } else if (type == ModuleType.RAR) {
      return "META-INF/ra.xml";
    } else if (type == ModuleType.CAR) {
      return "META-INF/application-client.xml";
    } else if (type == WebLogicModuleType.GAR) {
      return "META-INF/coherence-application.xml";
    }
    return null;
  }

  public ArchiveSource getSource() {
    return source;
  }

  @Override
  public String getUri() {
    return uri;
  }

  @Override
  public boolean isExploded() {
    return !descriptorOnly && !source.isArchive() && source.getFile() != null && source.getFile().isDirectory();
  }

  @Override
  public ModuleType getType() {
    return type;
  }

  @Override
  public DDBeanRoot getDDBeanRoot() {
    return descriptorPath == null ? null : getDDBeanRoot(descriptorPath);
  }

  // A file that is not in the module gives null here, and that null is cached for its path. The
  // JSR-88 DeployableObject declares FileNotFoundException for that case. A read failure reaches
  // the caller from parse as IllegalArgumentException rather than DDBeanCreateException.
  @Override
  public synchronized DDBeanRoot getDDBeanRoot(String name) {
    String path = ArchiveSource.normalize(name);
    if (roots.containsKey(path)) {
      return roots.get(path);
    }
    DDBeanRootImpl root = null;
    Document doc = parse(path);
    if (doc != null) {
      root = new XmlDDBeanRoot(this, type, path, doc, false);
    }
    roots.put(path, root);
    return root;
  }

  /** Parses a fresh copy of a file of this module, or returns null when there is none. */
  public Document parse(String path) {
    String p = ArchiveSource.normalize(path);
    try {
      InputStream in = source.getEntry(p);
      if (in == null) {
        return null;
      }
      try {
        return Xml.parse(in, uri + "/" + p);
      } finally {
        in.close();
      }
    } catch (IOException e) {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  @Override
  public DDBean[] getChildBean(String xpath) {
    DDBeanRoot root = getDDBeanRoot();
    return root == null ? null : root.getChildBean(xpath);
  }

  @Override
  public String[] getText(String xpath) {
    DDBeanRoot root = getDDBeanRoot();
    return root == null ? null : root.getText(xpath);
  }

  @Override
  public String getModuleDTDVersion() {
    DDBeanRoot root = getDDBeanRoot();
    return root == null ? null : root.getModuleDTDVersion();
  }

  @Override
  public Enumeration entries() {
    List<String> names = descriptorOnly ? Collections.singletonList(descriptorPath) : source.list();
    return Collections.enumeration(names);
  }

  @Override
  public InputStream getEntry(String name) {
    if (descriptorOnly && !ArchiveSource.normalize(name).equals(descriptorPath)) {
      return null;
    }
    try {
      return source.getEntry(name);
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * Loads a class from the module's own classes (WEB-INF/classes of a web module, the root of
   * other modules; JDK classes resolve too), or returns null when the module does not hold it or it
   * cannot be linked without the module's libraries.
   */
  @Override
  public synchronized Class getClassFromScope(String className) {
    if (descriptorOnly) {
      return null;
    }
    if (loader == null) {
      final String prefix = type == ModuleType.WAR ? "WEB-INF/classes/" : "";
      loader = new ClassLoader(null) { // the module's classes, resolved against the JDK only
        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
          try {
            byte[] bytes = source.read(prefix + name.replace('.', '/') + ".class");
            if (bytes == null) {
              throw new ClassNotFoundException(name);
            }
            return defineClass(name, bytes, 0, bytes.length);
          } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
          }
        }
      };
    }
    try {
      return Class.forName(className, false, loader);
    } catch (ClassNotFoundException | LinkageError e) {
      return null;
    }
  }

  @Override
  public String toString() {
    return "DeployableObject(" + type + " " + uri + ")";
  }
}
