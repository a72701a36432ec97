// Stand-in for the host application server: SessionHelper, the JSR-88 session over one deployable
// unit: an archive (ear, war, jar, rar), an exploded directory, a JDBC/JMS module file, or an
// application root (a directory holding "app" and "plan"). initializeConfiguration() reads the
// unit's modules and descriptors (ModuleInfo, WebLogicDeployableObject) and builds the deployment
// configuration (one server-specific descriptor per module, see ModuleConfiguration) with the
// overrides of the plan (setPlan, or <root>/plan/Plan.xml) applied. Changes made through the beans of
// getConfigurationBean(..) are recorded, and savePlan() writes them to the plan.
package weblogic.deploy.api.tools;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import weblogic.deploy.api.model.WebLogicDeployableObject;
import weblogic.deploy.api.model.internal.ArchiveSource;
import weblogic.deploy.api.model.internal.DDBeanRootImpl;
import weblogic.deploy.api.model.internal.Xml;
import weblogic.deploy.api.spi.DisconnectedDeploymentManager;
import weblogic.deploy.api.spi.WebLogicDeploymentManager;
import weblogic.descriptor.DescriptorBean;

public class SessionHelper {
  /** The plan file name inside an application root's "plan" directory. */
  public static final String PLAN_FILE = "Plan.xml";

  private final WebLogicDeploymentManager deploymentManager;
  private File application;
  private File applicationRoot;
  private File plan;
  private boolean libraryMerge;

  private final List<ArchiveSource> opened = new ArrayList<ArchiveSource>();
  private ModuleInfo moduleInfo;
  private List<ModuleConfiguration> configurations;
  private DeploymentPlan deploymentPlan;
  private boolean initialized;
  private boolean closed;

  protected SessionHelper(WebLogicDeploymentManager deploymentManager) {
    this.deploymentManager = deploymentManager;
  }

  /**
   * Declares no checked exception here, unlike the server's method, which declares
   * DeploymentManagerCreationException.
   */
  public static WebLogicDeploymentManager getDisconnectedDeploymentManager() {
    return new DisconnectedDeploymentManager();
  }

  public static SessionHelper getInstance(WebLogicDeploymentManager webLogicDeploymentManager) {
    if (webLogicDeploymentManager == null) {
      throw new IllegalArgumentException("A deployment manager is required");
    }
    return new SessionHelper(webLogicDeploymentManager);
  }

  public WebLogicDeploymentManager getDeploymentManager() {
    return deploymentManager;
  }

  /**
   * The unit to inspect. A directory holding "app" and "plan" directories is taken as an application
   * root (see setApplicationRoot).
   */
  public void setApplication(File file) {
    checkOpen();
    if (file != null && isApplicationRoot(file)) {
      setApplicationRoot(file);
      return;
    }
    this.application = file;
    this.initialized = false;
  }

  /**
   * An application root: the application is found in its "app" directory ("app", "app.ear" or
   * "app.war": that directory itself when it is an exploded unit, else the first deployable unit in
   * it, by name), and the plan is its "plan/Plan.xml" unless setPlan names another.
   */
  public void setApplicationRoot(File file) {
    checkOpen();
    this.applicationRoot = file;
    this.application = findApplication(file);
    if (plan == null) {
      plan = new File(new File(file, "plan"), PLAN_FILE);
    }
    this.initialized = false;
  }

  /** The plan file: read by initializeConfiguration() when it exists, written by savePlan(). */
  public void setPlan(File file) {
    checkOpen();
    this.plan = file;
  }

  /**
   * Bundled library jars (the EAR's library directory, a web module's WEB-INF/lib) that hold EJB
   * descriptors are taken as EJB modules of the application, and so get a configuration and a place
   * in the plan.
   */
  public void enableLibraryMerge() {
    checkOpen();
    this.libraryMerge = true;
    this.initialized = false;
  }

  public File getApplication() {
    return application;
  }

  public File getApplicationRoot() {
    return applicationRoot;
  }

  public File getPlan() {
    return plan;
  }

  /**
   * Reads the application and builds its configuration. Fails with IllegalStateException when no
   * application is set, and IllegalArgumentException when it is missing, not a deployable unit, or
   * has a malformed descriptor or plan.
   */
  public void initializeConfiguration() {
    checkOpen();
    if (application == null) {
      throw new IllegalStateException(applicationRoot != null
          ? "No application found in the application root " + applicationRoot
          : "No application set");
    }
    if (!application.exists()) {
      throw new IllegalArgumentException("The application " + application + " does not exist");
    }
    closeSources();
    try {
      ArchiveSource source = ArchiveSource.open(application);
      opened.add(source);
      ModuleInfo info = new ModuleInspector(libraryMerge, opened).inspect(source);
      List<ModuleConfiguration> configs = new ArrayList<ModuleConfiguration>();
      for (ModuleInfo m : info.getAllModules()) {
        ModuleConfiguration mc = ModuleConfiguration.build(m);
        if (mc != null) {
          configs.add(mc);
        }
      }
      DeploymentPlan dp = plan != null && plan.isFile() ? DeploymentPlan.load(plan) : new DeploymentPlan();
      dp.apply(configs, info);
      for (final ModuleConfiguration mc : configs) {
        final DeploymentPlan target = dp;
        mc.root.setChangeListener((owner, child, value) -> target.record(mc, owner, child, value));
      }
      this.moduleInfo = info;
      this.configurations = configs;
      this.deploymentPlan = dp;
      this.initialized = true;
    } catch (IOException e) {
      closeSources();
      throw new IllegalArgumentException(e.getMessage(), e);
    } catch (RuntimeException e) {
      closeSources();
      throw e;
    }
  }

  public ModuleInfo getModuleInfo() {
    ensureInitialized();
    return moduleInfo;
  }

  public WebLogicDeployableObject getDeployableObject() {
    ensureInitialized();
    return moduleInfo.getDeployableObject();
  }

  /**
   * The configuration descriptor bean of a module (by ModuleInfo name; null or "" for the top-level
   * unit): WeblogicApplicationBean (EAR), WeblogicWebAppBean (WAR), WeblogicEjbJarBean (EJB),
   * JDBCDataSourceBean (JDBC module), or a plain DescriptorBean; null when the module has none.
   * Setters change the configuration and are recorded for savePlan().
   */
  public DescriptorBean getConfigurationBean(String moduleName) {
    DDBeanRootImpl root = getConfigurationRoot(moduleName);
    return root == null ? null : root.getDescriptorBean();
  }

  /** The configuration descriptor of a module (see getConfigurationBean), as a DDBeanRoot. */
  public DDBeanRootImpl getConfigurationRoot(String moduleName) {
    ensureInitialized();
    String name = moduleName == null || moduleName.length() == 0 ? moduleInfo.getName() : moduleName;
    for (ModuleConfiguration mc : configurations) {
      if (mc.moduleName().equals(name)) {
        return mc.root;
      }
    }
    return null;
  }

  /**
   * Writes the plan: every module of the application with its descriptors, and the changes made
   * through the configuration beans (together with those of the plan that was read). It goes to the
   * setPlan file, else to "plan/Plan.xml" in the application root, else to "plan/Plan.xml" next to
   * the application.
   */
  public void savePlan() {
    checkOpen();
    ensureInitialized();
    File target = plan;
    if (target == null) {
      File base = applicationRoot != null ? applicationRoot : application.getAbsoluteFile().getParentFile();
      target = new File(new File(base, "plan"), PLAN_FILE);
    }
    try {
      File configRoot = target.getAbsoluteFile().getParentFile();
      Xml.write(deploymentPlan.toDocument(moduleInfo, configurations, configRoot), target);
    } catch (IOException e) {
      throw new UncheckedIOException("Cannot write the deployment plan " + target + ": " + e.getMessage(), e);
    }
    this.plan = target;
  }

  /** Closes the files read. The helper cannot be used afterwards. */
  public void close() {
    if (!closed) {
      closeSources();
      closed = true;
      moduleInfo = null;
      configurations = null;
      initialized = false;
    }
  }

  private void closeSources() {
    for (ArchiveSource s : opened) {
      try {
        s.close();
      } catch (IOException e) {
        // nothing more to do with it
      }
    }
    opened.clear();
  }

  private void checkOpen() {
    if (closed) {
      throw new IllegalStateException("The session is closed");
    }
  }

  private void ensureInitialized() {
    checkOpen();
    if (!initialized) {
      initializeConfiguration();
    }
  }

  private static final String[] APP_DIRS = {"app", "app.ear", "app.war"};

  static boolean isApplicationRoot(File dir) {
    if (!dir.isDirectory() || !new File(dir, "plan").isDirectory()) {
      return false;
    }
    for (String n : APP_DIRS) {
      if (new File(dir, n).isDirectory()) {
        return true;
      }
    }
    return false;
  }

  static File findApplication(File root) {
    for (String n : APP_DIRS) {
      File dir = new File(root, n);
      if (!dir.isDirectory()) {
        continue;
      }
      if (looksExploded(dir)) {
        return dir;
      }
      File[] children = dir.listFiles();
      if (children == null) {
        continue;
      }
      Arrays.sort(children);
      for (File c : children) {
        if (c.isHidden()) {
          continue;
        }
        if (c.isFile() && ArchiveSource.isZip(c)) {
          return c;
        }
        if (c.isDirectory() && looksExploded(c)) {
          return c;
        }
      }
      for (File c : children) {
        String lower = c.getName().toLowerCase(Locale.ROOT);
        if (c.isFile() && (lower.endsWith("-jdbc.xml") || lower.endsWith("-jms.xml"))) {
          return c;
        }
      }
    }
    return null;
  }

  private static boolean looksExploded(File dir) {
    String lower = dir.getName().toLowerCase(Locale.ROOT);
    return new File(dir, "WEB-INF").isDirectory() || new File(dir, "META-INF").isDirectory()
        || lower.endsWith(".ear") || lower.endsWith(".war") || lower.endsWith(".jar") || lower.endsWith(".rar");
  }
}
