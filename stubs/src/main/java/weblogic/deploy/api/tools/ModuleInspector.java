// Stand-in for the host application server: reads the module structure of a deployable unit for
// SessionHelper: its type, the modules of an EAR (application.xml, else the archives it holds;
// JDBC/JMS modules from weblogic-application.xml), context roots and data-source definitions.
package weblogic.deploy.api.tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.enterprise.deploy.model.DDBeanRoot;
import javax.enterprise.deploy.shared.ModuleType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import weblogic.deploy.api.model.internal.ApplicationObjectImpl;
import weblogic.deploy.api.model.internal.ArchiveSource;
import weblogic.deploy.api.model.internal.DDBeanRootImpl;
import weblogic.deploy.api.model.internal.DeployableObjectImpl;
import weblogic.deploy.api.model.internal.Xml;
import weblogic.deploy.api.shared.WebLogicModuleType;

final class ModuleInspector {
  private final boolean libraryMerge;
  private final List<ArchiveSource> opened;

  /**
   * @param libraryMerge whether bundled library jars (the EAR's library directory, WEB-INF/lib)
   *                     that hold EJB descriptors count as EJB modules of the application
   * @param opened       collects the nested sources opened, for closing
   */
  ModuleInspector(boolean libraryMerge, List<ArchiveSource> opened) {
    this.libraryMerge = libraryMerge;
    this.opened = opened;
  }

  /** Inspects a top-level unit. */
  ModuleInfo inspect(ArchiveSource source) throws IOException {
    ModuleType type = detect(source);
    String name = source.getName();
    if (isDescriptorModule(type)) {
      DeployableObjectImpl d = new DeployableObjectImpl(source, type, name, name);
      return new ModuleInfo(name, type, d, null, dataSourceDefinitions(d), null);
    }
    if (type == ModuleType.EAR) {
      return inspectEar(source);
    }
    DeployableObjectImpl d = new DeployableObjectImpl(source, type, name, null);
    return inspectModule(d, type == ModuleType.WAR ? defaultContextRoot(name) : null);
  }

  static boolean isDescriptorModule(ModuleType type) {
    return type == WebLogicModuleType.JDBC || type == WebLogicModuleType.JMS || type == WebLogicModuleType.WLDF;
  }

  /**
   * The type of a unit: by its content first (descriptors present), then by its suffix. A file that
   * is not an archive is a JDBC, JMS or diagnostics module when its root element says so.
   */
  static ModuleType detect(ArchiveSource s) throws IOException {
    String name = s.getName().toLowerCase(Locale.ROOT);
    if (!s.isArchive() && s.getFile() != null && s.getFile().isFile()) {
      String root = rootElement(s, s.getName());
      if ("jdbc-data-source".equals(root)) {
        return WebLogicModuleType.JDBC;
      }
      if ("weblogic-jms".equals(root)) {
        return WebLogicModuleType.JMS;
      }
      if ("wldf-resource".equals(root)) {
        return WebLogicModuleType.WLDF;
      }
      throw new IllegalArgumentException(s.getName() + " is neither an archive, an exploded directory nor a"
          + " JDBC, JMS or diagnostics module descriptor" + (root == null ? "" : " (root element <" + root + ">)"));
    }
    if (name.endsWith(".ear") || s.hasEntry("META-INF/application.xml")
        || s.hasEntry("META-INF/weblogic-application.xml")) {
      return ModuleType.EAR;
    }
    if (name.endsWith(".war") || s.hasEntry("WEB-INF/web.xml") || s.isDirectory("WEB-INF")) {
      return ModuleType.WAR;
    }
    if (name.endsWith(".rar") || s.hasEntry("META-INF/ra.xml")) {
      return ModuleType.RAR;
    }
    if (name.endsWith(".gar") || s.hasEntry("META-INF/coherence-application.xml")) {
      return WebLogicModuleType.GAR;
    }
    if (s.hasEntry("META-INF/application-client.xml")) {
      return ModuleType.CAR;
    }
    if (name.endsWith(".jar") || isEjbJar(s)) {
      return ModuleType.EJB;
    }
    throw new IllegalArgumentException(s.getName() + " is not a deployable unit: no application, web, EJB or"
        + " connector descriptor and no known suffix");
  }

  /** Whether the unit (null: none) holds an EJB descriptor. */
  private static boolean isEjbJar(ArchiveSource s) {
    return s != null && (s.hasEntry("META-INF/ejb-jar.xml") || s.hasEntry("META-INF/weblogic-ejb-jar.xml"));
  }

  private static String rootElement(ArchiveSource s, String path) {
    try {
      java.io.InputStream in = s.getEntry(path);
      if (in == null) {
        return null;
      }
      try {
        return Xml.localName(Xml.parse(in, path).getDocumentElement());
      } finally {
        in.close();
      }
    } catch (IOException e) {
      return null;
    }
  }

  private ModuleInfo inspectEar(ArchiveSource source) throws IOException {
    ApplicationObjectImpl app = new ApplicationObjectImpl(source, source.getName());
    List<ModuleInfo> subs = new ArrayList<ModuleInfo>();
    DDBeanRootImpl appXml = (DDBeanRootImpl) app.getDDBeanRoot();
    String libDir = "lib";
    if (appXml != null) {
      Element root = appXml.getDocument().getDocumentElement();
      String ld = Xml.childText(root, "library-directory");
      // An empty library-directory element still sets a library directory here (the normalized
      // empty path), while Java EE reads an empty library-directory as no library directory at
      // all.
      if (ld != null) {
        libDir = ArchiveSource.normalize(ld);
      }
      for (Element module : Xml.children(root, "module")) {
        Element web = Xml.child(module, "web");
        if (web != null) {
          String uri = Xml.childText(web, "web-uri");
          String ctx = Xml.childText(web, "context-root");
          subs.add(nested(app, source, uri, ModuleType.WAR, ctx != null ? ctx : defaultContextRoot(uri)));
        } else if (Xml.child(module, "ejb") != null) {
          subs.add(nested(app, source, Xml.childText(module, "ejb"), ModuleType.EJB, null));
        } else if (Xml.child(module, "connector") != null) {
          subs.add(nested(app, source, Xml.childText(module, "connector"), ModuleType.RAR, null));
        } else if (Xml.child(module, "java") != null) {
          subs.add(nested(app, source, Xml.childText(module, "java"), ModuleType.CAR, null));
        }
      }
    } else {
      // No application.xml: the modules are the archives (or exploded module directories) at the top.
      List<String> candidates = new ArrayList<String>(source.list(""));
      candidates.addAll(source.listDirectories(""));
      java.util.Collections.sort(candidates);
      for (String entry : candidates) {
        String lower = entry.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".war")) {
          subs.add(nested(app, source, entry, ModuleType.WAR, defaultContextRoot(entry)));
        } else if (lower.endsWith(".rar")) {
          subs.add(nested(app, source, entry, ModuleType.RAR, null));
        } else if (lower.endsWith(".jar")) {
          ArchiveSource n = open(source, entry);
          // Without application.xml, only an application-client.xml entry marks a jar as a client
          // module here, and only an ejb-jar.xml or weblogic-ejb-jar.xml entry marks it as an EJB
          // module. Java EE also counts a Main-Class manifest entry for a client, and EJB
          // component annotations for an EJB module.
          if (n != null && n.hasEntry("META-INF/application-client.xml")) {
            subs.add(module(app, n, entry, ModuleType.CAR, null));
          } else if (isEjbJar(n)) {
            subs.add(module(app, n, entry, ModuleType.EJB, null));
          }
        }
      }
    }

    // The server-specific modules (JDBC, JMS, diagnostics) named in weblogic-application.xml.
    DDBeanRoot wlApp = app.getDDBeanRoot("META-INF/weblogic-application.xml");
    if (wlApp != null) {
      Element root = ((DDBeanRootImpl) wlApp).getDocument().getDocumentElement();
      for (Element module : Xml.children(root, "module")) {
        String type = Xml.childText(module, "type");
        String path = Xml.childText(module, "path");
        ModuleType t = type == null ? null : WebLogicModuleType.getModuleType(type);
        if (t == null || !isDescriptorModule(t) || path == null) {
          continue;
        }
        if (!source.hasEntry(path)) {
          throw new IllegalArgumentException("Module " + Xml.childText(module, "name") + " of "
              + source.getName() + ": no file " + path);
        }
        DeployableObjectImpl d = new DeployableObjectImpl(source, t, ArchiveSource.normalize(path), path);
        app.addModule(d);
        String name = Xml.childText(module, "name");
        subs.add(new ModuleInfo(name != null ? name : d.getUri(), t, d, null, dataSourceDefinitions(d), null));
      }
    }

    if (libraryMerge) {
      for (String entry : source.list(libDir)) {
        if (entry.toLowerCase(Locale.ROOT).endsWith(".jar")) {
          ArchiveSource n = open(source, entry);
          if (isEjbJar(n)) {
            subs.add(module(app, n, entry, ModuleType.EJB, null));
          }
        }
      }
    }
    return new ModuleInfo(source.getName(), ModuleType.EAR, app, subs, dataSourceDefinitions(app), null);
  }

  private ArchiveSource open(ArchiveSource parent, String uri) throws IOException {
    ArchiveSource n = parent.nested(uri);
    if (n != null) {
      opened.add(n);
    }
    return n;
  }

  private ModuleInfo nested(ApplicationObjectImpl app, ArchiveSource parent, String uri, ModuleType type,
                            String contextRoot) throws IOException {
    if (uri == null || uri.length() == 0) {
      throw new IllegalArgumentException("A module of " + parent.getName() + " has no URI in application.xml");
    }
    ArchiveSource n = open(parent, uri);
    if (n == null) {
      throw new IllegalArgumentException("Module " + uri + " named in the application.xml of " + parent.getName()
          + " is neither an archive nor a directory in it");
    }
    return module(app, n, ArchiveSource.normalize(uri), type, contextRoot);
  }

  private ModuleInfo module(ApplicationObjectImpl app, ArchiveSource n, String uri, ModuleType type,
                            String contextRoot) throws IOException {
    DeployableObjectImpl d = new DeployableObjectImpl(n, type, ArchiveSource.normalize(uri), null);
    app.addModule(d);
    return inspectModule(d, contextRoot);
  }

  private ModuleInfo inspectModule(DeployableObjectImpl d, String contextRoot) throws IOException {
    List<String> ds = dataSourceDefinitions(d);
    List<ModuleInfo> subs = new ArrayList<ModuleInfo>();
    if (d.getType() == ModuleType.WAR) {
      // weblogic.xml's context root applies to a stand-alone web module
      DDBeanRoot wl = d.getDDBeanRoot("WEB-INF/weblogic.xml");
      if (wl != null && (contextRoot == null || d.getUri().equals(d.getSource().getName()))) {
        String c = Xml.childText(((DDBeanRootImpl) wl).getDocument().getDocumentElement(), "context-root");
        if (c != null && c.length() > 0) {
          contextRoot = c;
        }
      }
      DDBeanRoot ejbInWar = d.getDDBeanRoot("WEB-INF/ejb-jar.xml");
      if (ejbInWar != null) {
        ds.addAll(names(((DDBeanRootImpl) ejbInWar).getDocument()));
      }
      if (libraryMerge) {
        for (String entry : d.getSource().list("WEB-INF/lib")) {
          if (entry.toLowerCase(Locale.ROOT).endsWith(".jar")) {
            ArchiveSource n = open(d.getSource(), entry);
            if (isEjbJar(n)) {
              DeployableObjectImpl lib = new DeployableObjectImpl(n, ModuleType.EJB, entry, null);
              subs.add(inspectModule(lib, null));
            }
          }
        }
      }
    }
    // a descriptor's root may leave out the leading "/" that the default root has
    if (contextRoot != null && !contextRoot.startsWith("/")) {
      contextRoot = "/" + contextRoot;
    }
    return new ModuleInfo(d.getUri(), d.getType(), d, subs, ds, contextRoot);
  }

  /** The names of the <data-source> definitions anywhere in the module's standard descriptor. */
  private static List<String> dataSourceDefinitions(DeployableObjectImpl d) {
    if (isDescriptorModule(d.getType())) {
      return new ArrayList<String>();
    }
    DDBeanRoot root = d.getDDBeanRoot();
    return root == null ? new ArrayList<String>() : names(((DDBeanRootImpl) root).getDocument());
  }

  private static List<String> names(Document doc) {
    List<String> result = new ArrayList<String>();
    for (Element ds : Xml.descendants(doc.getDocumentElement(), "data-source")) {
      String name = Xml.childText(ds, "name");
      if (name != null && name.length() > 0) {
        result.add(name);
      }
    }
    return result;
  }

  /** "/shop" for "shop.war" (or an exploded "shop" directory). */
  static String defaultContextRoot(String uri) {
    String n = ArchiveSource.normalize(uri);
    int slash = n.lastIndexOf('/');
    if (slash >= 0) {
      n = n.substring(slash + 1);
    }
    if (n.toLowerCase(Locale.ROOT).endsWith(".war")) {
      n = n.substring(0, n.length() - 4);
    }
    return "/" + n;
  }
}
