// Stand-in for the host application server: the AppDeploymentConfigurationManagerMBean of the edit MBean
// server (EditServiceMBean.getAppDeploymentConfigurationManager()): the deployment configuration of an
// application as a JSR-88 session (SessionHelper) over its source and plan. The configuration has the
// application's server-specific descriptor (weblogic-application.xml, "ApplicationDescriptor") for an EAR,
// and one module per web or EJB module with its descriptor ("WebAppDescriptor": weblogic.xml,
// "EJBDescriptor": weblogic-ejb-jar.xml). A configuration loaded for reading is closed when released; one
// opened for editing is kept until the edit session is activated, when its changes are written to the
// plan (then the application is updated), or cancelled, when they are dropped.
package weblogic.management.internal.domain;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import weblogic.deploy.api.tools.ModuleInfo;
import weblogic.deploy.api.tools.SessionHelper;
import weblogic.descriptor.DescriptorBean;
import weblogic.j2ee.descriptor.wl.WeblogicApplicationBean;
import weblogic.j2ee.descriptor.wl.WeblogicEjbJarBean;
import weblogic.j2ee.descriptor.wl.WeblogicWebAppBean;
import weblogic.management.configuration.AppDeploymentMBean;
import weblogic.management.mbeanservers.edit.AppDeploymentConfigurationMBean;
import weblogic.management.mbeanservers.edit.AppDeploymentConfigurationManagerMBean;
import weblogic.management.mbeanservers.edit.AppDeploymentConfigurationModuleMBean;
import weblogic.management.mbeanservers.edit.ApplicationDescriptorMBean;
import weblogic.management.mbeanservers.edit.DescriptorMBean;
import weblogic.management.mbeanservers.edit.EJBDescriptorMBean;
import weblogic.management.mbeanservers.edit.WebAppDescriptorMBean;

final class DeploymentConfigurations implements AppDeploymentConfigurationManagerMBean {
  private static final DeploymentConfigurations INSTANCE = new DeploymentConfigurations();

  private final Map<String, Configuration> open = new ConcurrentHashMap<>();

  private DeploymentConfigurations() {
  }

  static DeploymentConfigurations get() {
    return INSTANCE;
  }

  @Override
  public AppDeploymentConfigurationMBean loadDeploymentConfiguration(String appName, String planPath) {
    Configuration c = open.get(appName);
    if (c != null) {
      return c;
    }
    c = new Configuration(appName, planPath);
    open.put(appName, c);
    return c;
  }

  @Override
  public AppDeploymentConfigurationMBean editDeploymentConfiguration(String appName, String planPath) {
    Configuration c = (Configuration) loadDeploymentConfiguration(appName, planPath);
    c.edited = true;
    return c;
  }

  @Override
  public void releaseDeploymentConfiguration(String appName) {
    Configuration c = open.get(appName);
    if (c != null && !c.edited) {
      open.remove(appName);
      c.helper.close();
    }
  }

  /** Writes the edited configurations to their plans and closes them; returns their applications. */
  List<String> saveEdited() {
    List<String> saved = new ArrayList<>();
    for (Iterator<Configuration> i = open.values().iterator(); i.hasNext();) {
      Configuration c = i.next();
      if (c.edited) {
        i.remove();
        try {
          c.helper.savePlan();
          saved.add(c.appName);
        } finally {
          c.helper.close();
        }
      }
    }
    return saved;
  }

  /** Drops the edited configurations (their edit session was cancelled). */
  void dropEdited() {
    for (Iterator<Configuration> i = open.values().iterator(); i.hasNext();) {
      Configuration c = i.next();
      if (c.edited) {
        i.remove();
        c.helper.close();
      }
    }
  }

  /** One application's deployment configuration. */
  private static final class Configuration implements AppDeploymentConfigurationMBean {
    final String appName;
    final SessionHelper helper;
    volatile boolean edited;

    Configuration(String appName, String planPath) {
      StandInDomain domain = StandInDomain.get();
      AppDeploymentMBean app = domain.getChangeManager().isEditor()
          ? domain.getEditDomain().lookupAppDeployment(appName) : domain.getDomain().lookupAppDeployment(appName);
      if (app == null || app.getAbsoluteSourcePath() == null) {
        throw new IllegalArgumentException("No application named " + appName + " is deployed");
      }
      this.appName = appName;
      this.helper = SessionHelper.getInstance(SessionHelper.getDisconnectedDeploymentManager());
      try {
        helper.setApplication(new File(app.getAbsoluteSourcePath()));
        if (planPath != null && !planPath.isEmpty()) {
          helper.setPlan(Deployer.resolve(planPath));
        }
        helper.initializeConfiguration();
      } catch (RuntimeException e) {
        helper.close();
        throw e;
      }
    }

    @Override
    public DescriptorMBean[] getDescriptors() {
      ModuleInfo top = helper.getModuleInfo();
      if (!"ear".equals(String.valueOf(top.getType()))) {
        return new DescriptorMBean[0];
      }
      return new DescriptorMBean[] {descriptor(top.getName(), "ear")};
    }

    @Override
    public AppDeploymentConfigurationModuleMBean[] getModules() {
      List<AppDeploymentConfigurationModuleMBean> modules = new ArrayList<>();
      for (ModuleInfo m : helper.getModuleInfo().getAllModules()) {
        String type = String.valueOf(m.getType());
        if (type.equals("war") || type.equals("ejb")) {
          final String name = m.getName();
          final DescriptorMBean[] descriptors = {descriptor(name, type)};
          modules.add(new AppDeploymentConfigurationModuleMBean() {
            @Override
            public DescriptorMBean[] getDescriptors() {
              return descriptors.clone();
            }

            @Override
            public String getName() {
              return name;
            }
          });
        }
      }
      return modules.toArray(new AppDeploymentConfigurationModuleMBean[0]);
    }

    private DescriptorMBean descriptor(String module, String type) {
      final DescriptorBean bean = helper.getConfigurationBean(module);
      switch (type) {
        case "ear":
          return new ApplicationDescriptorMBean() {
            @Override
            public WeblogicApplicationBean getWeblogicApplicationDescriptor() {
              return (WeblogicApplicationBean) bean;
            }

            @Override
            public String getName() {
              return "ApplicationDescriptor";
            }
          };
        case "war":
          return new WebAppDescriptorMBean() {
            @Override
            public WeblogicWebAppBean getWeblogicWebAppDescriptor() {
              return (WeblogicWebAppBean) bean;
            }

            @Override
            public String getName() {
              return "WebAppDescriptor";
            }
          };
        default:
          return new EJBDescriptorMBean() {
            @Override
            public WeblogicEjbJarBean getWeblogicEJBDescriptor() {
              return (WeblogicEjbJarBean) bean;
            }

            @Override
            public String getName() {
              return "EJBDescriptor";
            }
          };
      }
    }
  }
}
