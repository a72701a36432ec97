// Stand-in for the host application server: ModuleInfo, the module tree SessionHelper reads from an
// inspected unit: its type (EAR, WAR, EJB, RAR, CAR, JDBC, JMS, ...), its modules (for an EAR: the
// modules of application.xml, and the JDBC/JMS modules of weblogic-application.xml), the Java EE
// <data-source> definitions of its standard descriptor, and a web module's context root.
package weblogic.deploy.api.tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.enterprise.deploy.shared.ModuleType;

import weblogic.deploy.api.model.WebLogicDeployableObject;

public class ModuleInfo {
  private final String name;
  private final ModuleType type;
  private final WebLogicDeployableObject deployableObject;
  private final List<ModuleInfo> subModules;
  private final List<String> dataSources;
  private final String contextRoot;

  ModuleInfo(String name, ModuleType type, WebLogicDeployableObject deployableObject,
             List<ModuleInfo> subModules, List<String> dataSources, String contextRoot) {
    this.name = name;
    this.type = type;
    this.deployableObject = deployableObject;
    this.subModules = subModules == null ? Collections.<ModuleInfo>emptyList()
                                         : Collections.unmodifiableList(new ArrayList<ModuleInfo>(subModules));
    this.dataSources = dataSources == null ? Collections.<String>emptyList()
                                           : Collections.unmodifiableList(new ArrayList<String>(dataSources));
    this.contextRoot = contextRoot;
  }

  /**
   * The names of the Java EE {@code <data-source>} definitions of this module's standard descriptor
   * (application.xml, web.xml, ejb-jar.xml), never null. A JDBC module has none here: its data
   * source is its descriptor's {@code <name>} (JDBCDataSourceBean.getName()).
   */
  public String[] getDataSources() {
    return dataSources.toArray(new String[0]);
  }

  /** The modules of an EAR (and, with library merge, EJB library jars); never null. */
  public ModuleInfo[] getSubModules() {
    return subModules.toArray(new ModuleInfo[0]);
  }

  public ModuleType getType() {
    return type;
  }

  public boolean hasDataSource() {
    return !dataSources.isEmpty();
  }

  /**
   * The module's name: the file name of a top-level unit, the URI of a module in an EAR, the
   * {@code <name>} of a JDBC/JMS module of weblogic-application.xml.
   */
  public String getName() {
    return name;
  }

  /**
   * A web module's context root (application.xml, else weblogic.xml for a stand-alone module, else
   * the module's base name), starting with "/"; null for other modules.
   */
  public String getContextRoot() {
    return contextRoot;
  }

  /** The module's deployable object (its files and descriptors). */
  public WebLogicDeployableObject getDeployableObject() {
    return deployableObject;
  }

  /** This module and all modules below it, depth first. */
  public List<ModuleInfo> getAllModules() {
    List<ModuleInfo> all = new ArrayList<ModuleInfo>();
    all.add(this);
    for (ModuleInfo m : subModules) {
      all.addAll(m.getAllModules());
    }
    return all;
  }

  @Override
  public String toString() {
    return "ModuleInfo(" + name + ", " + type + (contextRoot != null ? ", " + contextRoot : "")
        + (dataSources.isEmpty() ? "" : ", dataSources=" + dataSources)
        + (subModules.isEmpty() ? "" : ", modules=" + subModules) + ")";
  }
}
