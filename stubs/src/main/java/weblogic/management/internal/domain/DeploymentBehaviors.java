// Stand-in for the host application server: the hand-written part of the deployment beans of the stand-in
// domain. The operations go to the Deployer; the runtime beans follow its deployments whenever they are
// read:
//  - DeploymentManager: one AppDeploymentRuntime / LibDeploymentRuntime per deployment, and the progress
//    objects of the tasks; DeployerRuntime: the task records; AppRuntimeStateRuntime: the states.
//  - ServerRuntime (this server's, or another running server's in the domain runtime): one
//    ApplicationRuntime per application running there (STATE_ACTIVE or STATE_ADMIN), holding a
//    WebAppComponentRuntime per web module (a ServletRuntime per servlet of its web.xml) and an
//    EJBComponentRuntime per EJB module (an EJB runtime per bean of its ejb-jar.xml); one LibraryRuntime
//    per library running there, referenced by the ApplicationRuntimes beside it whose descriptors have a
//    library-ref to it. They are made anew when the deployment is redeployed or updated.
//  - AppDeployment / Library configuration: absolute paths and names derived from what was deployed.
package weblogic.management.internal.domain;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import weblogic.application.utils.ApplicationVersionUtils;
import weblogic.health.HealthState;
import weblogic.management.configuration.AppDeploymentMBean;
import weblogic.management.configuration.LibraryMBean;
import weblogic.management.deploy.TargetStatus;
import weblogic.management.internal.BeanBehavior;
import weblogic.management.internal.BeanBehaviors;
import weblogic.management.internal.BeanNode;
import weblogic.management.mbeanservers.edit.EditServiceMBean;
import weblogic.management.runtime.AppDeploymentRuntimeMBean;
import weblogic.management.runtime.AppRuntimeStateRuntimeMBean;
import weblogic.management.runtime.ApplicationRuntimeMBean;
import weblogic.management.runtime.DeployerRuntimeMBean;
import weblogic.management.runtime.DeploymentManagerMBean;
import weblogic.management.runtime.DeploymentProgressObjectMBean;
import weblogic.management.runtime.DeploymentTaskRuntimeMBean;
import weblogic.management.runtime.EJBComponentRuntimeMBean;
import weblogic.management.runtime.EntityEJBRuntimeMBean;
import weblogic.management.runtime.LibDeploymentRuntimeMBean;
import weblogic.management.runtime.MessageDrivenEJBRuntimeMBean;
import weblogic.management.runtime.RuntimeMBean;
import weblogic.management.runtime.ServerRuntimeMBean;
import weblogic.management.runtime.SingletonEJBRuntimeMBean;
import weblogic.management.runtime.StatefulEJBRuntimeMBean;
import weblogic.management.runtime.StatelessEJBRuntimeMBean;
import weblogic.management.runtime.WebAppComponentRuntimeMBean;

final class DeploymentBehaviors {
  private static final String GENERATION = "deployment.generation";
  private static final String APPLICATION_RUNTIMES = "ApplicationRuntimes";
  private static final String LIBRARY_RUNTIMES = "LibraryRuntimes";
  private static final String APP_DEPLOYMENT_RUNTIMES = "AppDeploymentRuntimes";
  private static final String LIB_DEPLOYMENT_RUNTIMES = "LibDeploymentRuntimes";

  private DeploymentBehaviors() {
  }

  static void register() {
    BeanBehaviors.register(AppDeploymentMBean.class, new BeanBehavior() {
      @Override
      public void init(BeanNode node) {
        node.compute("ApplicationName", BeanNode::getName);
        node.compute("AbsoluteSourcePath", n -> absolute((String) n.getStored("SourcePath")));
        node.compute("AbsolutePlanPath", n -> absolute((String) n.getStored("PlanPath")));
      }

      /** Creator arguments: name, source path. */
      @Override
      public void created(BeanNode node, Object[] args) {
        node.put("SourcePath", args.length > 1 ? args[1] : null);
      }
    });

    BeanBehaviors.register(LibraryMBean.class, new BeanBehavior() {
      @Override
      public void init(BeanNode node) {
        node.compute("ApplicationIdentifier", n -> {
          Object version = n.getStored("VersionIdentifier");
          return version == null ? n.getName() : n.getName() + "#" + version;
        });
      }
    });

    BeanBehaviors.register(DeploymentManagerMBean.class, new BeanBehavior() {
      @Override
      public Object invoke(BeanNode node, Method method, Object[] args) {
        Deployer deployer = Deployer.get();
        switch (method.getName()) {
          case "deploy":
          case "distribute":
            return deployer.deploy((String) args[0], (String) args[1], (String[]) args[2], (String) args[3],
                (Properties) args[4], method.getName().equals("distribute"));
          case "redeploy":
          case "update":
            return deployer.redeployOrUpdate((String) args[0], isLibrary((String) args[0]), (String[]) args[1],
                (String) args[2], (Properties) args[3], method.getName().equals("redeploy"));
          case "undeploy":
            return deployer.undeploy((String) args[0], isLibrary((String) args[0]), (String[]) args[1],
                (Properties) args[2]);
          case "confirmApplicationName":
            return deployer.confirmApplicationName((Boolean) args[0], (String) args[1], (String) args[2]);
          case "getAppDeploymentRuntimes":
          case "lookupAppDeploymentRuntime":
          case "getLibDeploymentRuntimes":
          case "lookupLibDeploymentRuntime":
            syncDeploymentRuntimes(node, deployer);
            return PASS;
          default:
            return PASS;
        }
      }
    });

    BeanBehaviors.register(AppDeploymentRuntimeMBean.class, new BeanBehavior() {
      @Override
      public Object invoke(BeanNode node, Method method, Object[] args) {
        Deployer deployer = Deployer.get();
        String name = node.getName();
        switch (method.getName()) {
          case "start":
          case "stop":
            return deployer.startOrStop(name, false, (String[]) args[0], method.getName().equals("start"));
          case "redeploy":
          case "update":
            return deployer.redeployOrUpdate(name, false, (String[]) args[0], (String) args[1], (Properties) args[2],
                method.getName().equals("redeploy"));
          case "undeploy":
            return deployer.undeploy(name, false, (String[]) args[0], (Properties) args[1]);
          case "getModules":
            return deployer.moduleIds(name);
          default:
            return PASS;
        }
      }
    });

    BeanBehaviors.register(LibDeploymentRuntimeMBean.class, new BeanBehavior() {
      @Override
      public Object invoke(BeanNode node, Method method, Object[] args) {
        Deployer deployer = Deployer.get();
        switch (method.getName()) {
          case "redeploy":
            return deployer.redeployOrUpdate(node.getName(), true, (String[]) args[0], null, (Properties) args[1], true);
          case "undeploy":
            return deployer.undeploy(node.getName(), true, (String[]) args[0], (Properties) args[1]);
          default:
            return PASS;
        }
      }
    });

    BeanBehaviors.register(AppRuntimeStateRuntimeMBean.class, new BeanBehavior() {
      @Override
      public Object invoke(BeanNode node, Method method, Object[] args) {
        switch (method.getName()) {
          case "getCurrentState":
            // (application, target) or (application, module, target): modules share their application's state
            return Deployer.get().currentState((String) args[0], (String) args[args.length - 1]);
          case "getModuleIds":
            return Deployer.get().moduleIds((String) args[0]);
          default:
            return PASS;
        }
      }
    });

    BeanBehaviors.register(DeployerRuntimeMBean.class, new BeanBehavior() {
      @Override
      public Object invoke(BeanNode node, Method method, Object[] args) {
        if (method.getName().equals("query") && args.length == 1) {
          BeanNode record = node.lookupChild(Deployer.TASKS, (String) args[0]);
          return record == null ? null : record.getProxy();
        }
        return PASS;
      }
    });

    BeanBehaviors.register(DeploymentTaskRuntimeMBean.class, new BeanBehavior() {
      @Override
      public void init(BeanNode node) {
        node.compute("Running", n -> {
          Object state = n.getStored("State");
          return state == null || state.equals(DeploymentTaskRuntimeMBean.STATE_RUNNING)
              || state.equals(DeploymentTaskRuntimeMBean.STATE_INITIALIZED);
        });
        node.compute("Targets", n -> Deployer.targetStatuses(n).toArray(new TargetStatus[0]));
      }
    });

    BeanBehaviors.register(DeploymentProgressObjectMBean.class, new BeanBehavior() {
      @Override
      public void init(BeanNode node) {
        node.compute("State", n -> progressState(record(n)));
        node.compute("StartTime", n -> record(n).get("BeginTime"));
        node.compute("EndTime", n -> record(n).get("EndTime"));
        node.compute("FailedTargets", n -> targets(record(n), TargetStatus.STATE_FAILED));
        node.compute("CompletedTargets", n -> targets(record(n), TargetStatus.STATE_SUCCESS));
        node.compute("RootExceptions", n -> {
          Object error = record(n).get("Error");
          return error == null ? new Exception[0] : new Exception[] {(Exception) error};
        });
      }

      @Override
      public Object invoke(BeanNode node, Method method, Object[] args) {
        if (method.getName().equals("getExceptions") && args.length == 1) {
          for (TargetStatus ts : Deployer.targetStatuses(record(node))) {
            if (ts.getTarget().equals(args[0])) {
              return ts.getMessages();
            }
          }
          return new Exception[0];
        }
        return PASS;
      }
    });

    BeanBehaviors.register(ServerRuntimeMBean.class, new BeanBehavior() {
      @Override
      public Object invoke(BeanNode node, Method method, Object[] args) {
        switch (method.getName()) {
          case "getApplicationRuntimes":
          case "lookupApplicationRuntime":
          case "getLibraryRuntimes":
          case "lookupLibraryRuntime":
            if (LifeCycleBehaviors.isServerUp(node.getName())) {
              syncServerRuntime(node, Deployer.get());
            }
            return PASS;
          default:
            return PASS;
        }
      }
    });

    BeanBehaviors.register(EditServiceMBean.class, new BeanBehavior() {
      @Override
      public Object invoke(BeanNode node, Method method, Object[] args) {
        if (method.getName().equals("getAppDeploymentConfigurationManager")) {
          return DeploymentConfigurations.get();
        }
        return PASS;
      }
    });
  }

  private static boolean isLibrary(String name) {
    return Deployer.get().deployed(name, false) == null && Deployer.get().deployed(name, true) != null;
  }

  private static String absolute(String path) {
    return path == null || path.isEmpty() ? null : Deployer.resolve(path).getAbsolutePath();
  }

  // ---------------------------------------------------------------- progress objects

  private static BeanNode record(BeanNode progress) {
    return BeanNode.of(progress.get("DeploymentTaskRuntime"));
  }

  private static String progressState(BeanNode record) {
    switch (((Number) record.get("State")).intValue()) {
      case DeploymentTaskRuntimeMBean.STATE_INITIALIZED:
        return DeploymentProgressObjectMBean.STATE_INITIALIZED;
      case DeploymentTaskRuntimeMBean.STATE_COMPLETED:
        return DeploymentProgressObjectMBean.STATE_COMPLETED;
      case DeploymentTaskRuntimeMBean.STATE_FAILED:
        return DeploymentProgressObjectMBean.STATE_FAILED;
      case DeploymentTaskRuntimeMBean.STATE_DEFERRED:
        return DeploymentProgressObjectMBean.STATE_DEFERRED;
      default:
        return DeploymentProgressObjectMBean.STATE_RUNNING;
    }
  }

  private static String[] targets(BeanNode record, int state) {
    return Deployer.targetStatuses(record).stream().filter(ts -> ts.getState() == state)
        .map(TargetStatus::getTarget).toArray(String[]::new);
  }

  // ---------------------------------------------------------------- runtime beans

  /** One AppDeploymentRuntime / LibDeploymentRuntime per deployment of the activated configuration. */
  private static void syncDeploymentRuntimes(BeanNode manager, Deployer deployer) {
    sync(manager, deployer, d -> true, APP_DEPLOYMENT_RUNTIMES, LIB_DEPLOYMENT_RUNTIMES, DeploymentBehaviors::putNames);
  }

  /** The applications and libraries running on a server, as ApplicationRuntime / LibraryRuntime beans. */
  private static void syncServerRuntime(BeanNode server, Deployer deployer) {
    sync(server, deployer, d -> {
      String state = d.stateOn(server.getName());
      return Deployer.STATE_ACTIVE.equals(state) || Deployer.STATE_ADMIN.equals(state);
    }, APPLICATION_RUNTIMES, LIBRARY_RUNTIMES, DeploymentBehaviors::build);
  }

  /**
   * One child per wanted deployment in appProperty (applications) or libProperty (libraries) of parent,
   * made with make and remade when the deployment's generation changed; the other children are removed.
   */
  private static void sync(BeanNode parent, Deployer deployer, Predicate<Deployer.Deployed> wanted,
      String appProperty, String libProperty, BiConsumer<BeanNode, Deployer.Deployed> make) {
    synchronized (parent) {
      Set<String> kept = new HashSet<>();
      for (Deployer.Deployed d : deployer.allDeployed()) {
        if (!wanted.test(d)) {
          continue;
        }
        String property = d.library ? libProperty : appProperty;
        kept.add(property + "/" + d.name);
        BeanNode rt = parent.lookupChild(property, d.name);
        if (rt != null && !Long.valueOf(d.generation()).equals(rt.attachments().get(GENERATION))) {
          parent.remove(rt);
          rt = null;
        }
        if (rt == null) {
          rt = parent.addChild(property, d.name);
          rt.attachments().put(GENERATION, d.generation());
          make.accept(rt, d);
        }
      }
      for (String property : new String[] {appProperty, libProperty}) {
        for (BeanNode child : parent.getChildren(property)) {
          if (!kept.contains(property + "/" + child.getName())) {
            parent.remove(child);
          }
        }
      }
    }
  }

  private static void build(BeanNode rt, Deployer.Deployed d) {
    Deployer.Model model = d.model;
    putNames(rt, d);
    if (d.library) {
      rt.compute("ReferencingRuntimes", n -> referencingRuntimes(n, d.name));
      return;
    }
    rt.compute("HealthState", n -> RuntimeBehaviors.health(n, HealthState.HEALTH_OK));
    for (Deployer.Module m : model == null ? Collections.<Deployer.Module>emptyList() : model.modules) {
      // a stand-alone module is named after its application, a module of an EAR after both
      String name = m.id.equals(d.name) ? d.name : d.name + "_" + m.id;
      if (m.web) {
        BeanNode web = rt.addChild("ComponentRuntimes", name, WebAppComponentRuntimeMBean.class);
        web.put("ModuleId", m.id);
        web.put("ModuleURI", m.uri);
        web.put("ContextRoot", m.contextRoot);
        for (String[] servlet : m.components) {
          BeanNode s = web.addChild("Servlets", servlet[0]);
          s.put("ServletName", servlet[0]);
          s.put("ServletClassName", servlet[1]);
          s.put("ContextPath", m.contextRoot);
        }
      } else {
        BeanNode ejb = rt.addChild("ComponentRuntimes", name, EJBComponentRuntimeMBean.class);
        ejb.put("ModuleId", m.id);
        for (String[] bean : m.components) {
          ejb.addChild("EJBRuntimes", bean[0], ejbInterface(bean[1])).put("EJBName", bean[0]);
        }
      }
    }
  }

  /** The ApplicationRuntimes on a library runtime's server whose applications refer to the library. */
  private static RuntimeMBean[] referencingRuntimes(BeanNode libraryRuntime, String library) {
    List<RuntimeMBean> referencing = new ArrayList<>();
    ServerRuntimeMBean server = libraryRuntime.getParent().as(ServerRuntimeMBean.class);
    for (ApplicationRuntimeMBean app : server.getApplicationRuntimes()) {
      Deployer.Deployed d = Deployer.get().deployed(app.getName(), false);
      if (d != null && d.model != null && d.model.libraries.contains(library)) {
        referencing.add(app);
      }
    }
    return referencing.toArray(new RuntimeMBean[0]);
  }

  /** An application's name and version, or a library's name, identifier and versions. */
  private static void putNames(BeanNode rt, Deployer.Deployed d) {
    String version = d.model == null ? null : d.model.version;
    if (d.library) {
      rt.put("LibraryName", d.name);
      rt.put("LibraryIdentifier", version == null ? d.name : d.name + "#" + version);
      rt.put("SpecificationVersion", ApplicationVersionUtils.getLibSpecVersion(version));
      rt.put("ImplementationVersion", ApplicationVersionUtils.getLibImplVersion(version));
    } else {
      rt.put("ApplicationName", d.name);
      rt.put("ApplicationVersion", version);
    }
  }

  private static Class<?> ejbInterface(String kind) {
    switch (kind) {
      case "Stateful":
        return StatefulEJBRuntimeMBean.class;
      case "Singleton":
        return SingletonEJBRuntimeMBean.class;
      case "MessageDriven":
        return MessageDrivenEJBRuntimeMBean.class;
      case "Entity":
        return EntityEJBRuntimeMBean.class;
      default:
        return StatelessEJBRuntimeMBean.class;
    }
  }
}
