// Stand-in for the host application server: the deployment service of the stand-in domain, behind the
// DeploymentManagerMBean, AppDeploymentRuntimeMBean and LibDeploymentRuntimeMBean operations.
//  - Configuration: deploying creates the AppDeployment (or Library, option library=true) in the pending
//    configuration and undeploying destroys it (or drops some of its targets). When the caller holds the
//    edit lock, the change joins the caller's edit session and its task waits for the activation
//    (pending activation); otherwise the change is made in an edit session of its own (the caller takes
//    the lock, which fails while another user holds it) and activated at once.
//  - Runtime: on every activation the deployments of the activated configuration are (re)read from
//    their sources (modules, servlets and EJBs of the archive, version from its manifest, libraries its
//    descriptors refer to) and get a state on each server they are targeted to (a cluster stands for its
//    servers): STATE_ACTIVE once deployed, STATE_PREPARED once distributed or stopped. The runtime beans
//    follow (see DeploymentBehaviors).
//    Start, stop, redeploy and update without a new plan change no configuration and act at once.
//  - Tasks: every operation records a DeploymentTaskRuntime (DeployerRuntime) and its
//    DeploymentProgressObject (DeploymentManager), named by the task id. A task ends when its work is
//    done: completed, failed (with its errors), or deferred when none of a target's servers is running.
//    A task pending activation fails when the edit session's changes are cancelled.
package weblogic.management.internal.domain;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.logging.Logger;

import javax.enterprise.deploy.model.DDBeanRoot;

import weblogic.application.utils.ApplicationVersionUtils;
import weblogic.deploy.api.model.internal.DDBeanRootImpl;
import weblogic.deploy.api.tools.ModuleInfo;
import weblogic.deploy.api.tools.SessionHelper;
import weblogic.j2ee.descriptor.EjbJarBean;
import weblogic.j2ee.descriptor.EnterpriseBeansBean;
import weblogic.j2ee.descriptor.EntityBeanBean;
import weblogic.j2ee.descriptor.MessageDrivenBeanBean;
import weblogic.j2ee.descriptor.ServletBean;
import weblogic.j2ee.descriptor.SessionBeanBean;
import weblogic.j2ee.descriptor.WebAppBean;
import weblogic.management.configuration.AppDeploymentMBean;
import weblogic.management.configuration.ClusterMBean;
import weblogic.management.configuration.DomainMBean;
import weblogic.management.configuration.LibraryMBean;
import weblogic.management.configuration.ServerMBean;
import weblogic.management.configuration.TargetMBean;
import weblogic.management.deploy.TargetStatus;
import weblogic.management.internal.BeanNode;
import weblogic.management.internal.BeanTree;
import weblogic.management.mbeanservers.edit.ActivationTaskMBean;
import weblogic.management.runtime.DeploymentProgressObjectMBean;
import weblogic.management.runtime.DeploymentTaskRuntimeMBean;

public final class Deployer implements ActivationListener {
  private static final Logger LOG = Logger.getLogger(Deployer.class.getName());

  public static final String STATE_NEW = "STATE_NEW";
  public static final String STATE_PREPARED = "STATE_PREPARED";
  public static final String STATE_ADMIN = "STATE_ADMIN";
  public static final String STATE_ACTIVE = "STATE_ACTIVE";
  public static final String STATE_FAILED = "STATE_FAILED";

  /** Finished tasks kept; older ones are dropped. */
  private static final int MAX_TASKS = 100;

  static final String TASKS = "DeploymentTaskRuntimes";
  static final String PROGRESS_OBJECTS = "DeploymentProgressObjects";
  private static final String TARGET_STATUSES = "deployer.targetStatuses";
  /** The generations of all deployments (see Deployed.generation). */
  private static final AtomicLong GENERATIONS = new AtomicLong();

  private static volatile Deployer instance;

  private final AtomicLong sequence = new AtomicLong();
  /** The deployments of the activated configuration, by key(library, name). */
  private final Map<String, Deployed> deployed = new ConcurrentHashMap<>();
  /** Tasks whose configuration changes wait for the activation of an edit session. */
  private final List<Task> pending = new CopyOnWriteArrayList<>();

  private Deployer() {
  }

  /** The deployment service; it listens to the domain's activations from its first use on. */
  public static Deployer get() {
    Deployer d = instance;
    if (d == null) {
      synchronized (Deployer.class) {
        d = instance;
        if (d == null) {
          d = new Deployer();
          StandInDomain domain = StandInDomain.get();
          domain.addActivationListener(d);
          final Deployer deployer = d;
          domain.getChangeManager().addResetListener(tree -> deployer.reset(tree));
          instance = d;
        }
      }
    }
    return d;
  }

  // ---------------------------------------------------------------- what is deployed

  /** One deployment of the activated configuration: what its source holds and its state per server. */
  static final class Deployed {
    final String name;
    final boolean library;
    volatile Model model;
    /**
     * Renewed whenever the deployment is (re)read, redeployed or updated: runtime beans are remade. Drawn
     * from one sequence, so that a new deployment of the same name (undeploy, then deploy) never has the
     * generation of the old one.
     */
    private volatile long generation;
    /** server name -> state */
    private final Map<String, String> states = new LinkedHashMap<>();

    Deployed(String name, boolean library) {
      this.name = name;
      this.library = library;
    }

    long generation() {
      return generation;
    }

    synchronized void bump() {
      generation = GENERATIONS.incrementAndGet();
    }

    synchronized String stateOn(String server) {
      return states.get(server);
    }

    synchronized Set<String> servers() {
      return new LinkedHashSet<>(states.keySet());
    }

    synchronized void setState(String server, String state) {
      states.put(server, state);
    }

    /** Keeps the states of servers still targeted; new servers get the given state. */
    synchronized void retarget(Collection<String> servers, String initial) {
      Map<String, String> kept = new LinkedHashMap<>();
      for (String s : servers) {
        String old = states.get(s);
        kept.put(s, old != null ? old : initial);
      }
      states.clear();
      states.putAll(kept);
    }
  }

  /** The modules of a deployment's source. */
  static final class Model {
    final String moduleType;
    final String version;
    final List<Module> modules;
    /** The names of the libraries its descriptors refer to (library-ref). */
    final Set<String> libraries = new LinkedHashSet<>();
    final Exception error;

    Model(String moduleType, String version, List<Module> modules, Exception error) {
      this.moduleType = moduleType;
      this.version = version;
      this.modules = modules;
      this.error = error;
    }
  }

  /** One web or EJB module: its servlets (name, class) or EJBs (name, kind). */
  static final class Module {
    final String id;
    final String uri;
    final boolean web;
    final String contextRoot;
    final List<String[]> components = new ArrayList<>();

    Module(String id, String uri, boolean web, String contextRoot) {
      this.id = id;
      this.uri = uri;
      this.web = web;
      this.contextRoot = contextRoot;
    }
  }

  static String key(boolean library, String name) {
    return (library ? "library:" : "application:") + name;
  }

  /** The deployed application (or library), or null. */
  Deployed deployed(String name, boolean library) {
    return name == null ? null : deployed.get(key(library, name));
  }

  /** An application by that name, else a library by that name, else null. */
  Deployed deployedAny(String name) {
    Deployed d = deployed(name, false);
    return d != null ? d : deployed(name, true);
  }

  Collection<Deployed> allDeployed() {
    return new ArrayList<>(deployed.values());
  }

  /** The state of a deployment on a server or cluster target (null when it is not targeted there). */
  public String currentState(String name, String target) {
    Deployed d = deployedAny(name);
    if (d == null || target == null) {
      return null;
    }
    String state = null;
    for (String server : serversOf(StandInDomain.get().getDomain(), target)) {
      String s = d.stateOn(server);
      if (s == null) {
        continue;
      }
      if (!LifeCycleBehaviors.isServerUp(server)) {
        s = STATE_NEW;
      }
      state = state == null || rank(s) > rank(state) ? s : state;
    }
    return state;
  }

  private static int rank(String state) {
    switch (state) {
      case STATE_ACTIVE:
        return 4;
      case STATE_ADMIN:
        return 3;
      case STATE_PREPARED:
        return 2;
      case STATE_NEW:
        return 1;
      default:
        return 0;
    }
  }

  /** The module ids of a deployment (none for a library). */
  public String[] moduleIds(String name) {
    Deployed d = deployedAny(name);
    if (d == null || d.model == null) {
      return new String[0];
    }
    List<String> ids = new ArrayList<>();
    for (Module m : d.model.modules) {
      ids.add(m.id);
    }
    return ids.toArray(new String[0]);
  }

  // ---------------------------------------------------------------- operations

  /**
   * DeploymentManagerMBean.deploy / distribute: the new deployment's configuration (made in an edit
   * session) and a task that ends once it is activated and running (prepared for distribute).
   */
  public DeploymentProgressObjectMBean deploy(String name, String path, String[] targets, String plan,
      Properties options, boolean distribute) {
    boolean library = options != null && "true".equalsIgnoreCase(options.getProperty("library"));
    checkOptions(options);
    if (isEmpty(name)) {
      throw new IllegalArgumentException("The name of the deployment of " + path + " is missing");
    }
    if (isEmpty(path)) {
      throw new IllegalArgumentException("The application path of " + name + " is missing");
    }
    File source = resolve(path);
    if (!source.exists()) {
      throw new IllegalArgumentException("The application path " + path + " does not exist");
    }
    if (!isEmpty(plan) && !resolve(plan).isFile()) {
      throw new IllegalArgumentException("The deployment plan " + plan + " does not exist");
    }
    Model model = read(name, source, library);
    if (model.error != null) {
      throw new IllegalArgumentException("Cannot deploy " + name + ": " + model.error.getMessage(), model.error);
    }
    DomainMBean domain = configForChange();
    if (configBean(domain, name, library) != null) {
      throw new IllegalArgumentException((library ? "A library" : "An application") + " named " + name
          + " is already deployed");
    }
    String[] targetNames = targets == null || targets.length == 0
        ? new String[] {domain.getAdminServerName()} : targets;
    for (String t : targetNames) {
      if (domain.lookupTarget(t) == null) {
        throw new IllegalArgumentException("There is no server or cluster named " + t + " to deploy " + name + " to");
      }
    }
    Task task = newTask(distribute ? DeploymentTaskRuntimeMBean.DEPLOYER_TASK_DISTRIBUTE
        : DeploymentTaskRuntimeMBean.DEPLOYER_TASK_DEPLOY, name, library, targetNames);
    if (distribute) {
      task.effect = () -> setStates(name, library, targetNames, STATE_PREPARED);
    }
    commit(task, d -> {
      AppDeploymentMBean bean = library ? d.createLibrary(name, path) : d.createAppDeployment(name, path);
      BeanNode node = BeanNode.of(bean);
      node.put("ModuleType", model.moduleType);
      node.put("VersionIdentifier", model.version);
      if (!isEmpty(plan)) {
        node.put("PlanPath", plan);
      }
      bean.setTargets(lookupTargets(d, targetNames));
    });
    return task.progress();
  }

  /** Start (STATE_ACTIVE) or stop (STATE_PREPARED) a deployed application on some or all of its targets. */
  public DeploymentProgressObjectMBean startOrStop(String name, boolean library, String[] targets, boolean start) {
    Deployed d = requireDeployed(name, library);
    String[] ts = targetsOf(name, library, targets);
    Task task = newTask(start ? DeploymentTaskRuntimeMBean.DEPLOYER_TASK_START
        : DeploymentTaskRuntimeMBean.DEPLOYER_TASK_STOP, d.name, library, ts);
    setStates(name, library, ts, start ? STATE_ACTIVE : STATE_PREPARED);
    complete(task, null);
    return task.progress();
  }

  /**
   * Redeploy (re-read the source and plan, then run the deployment on its targets) or update (re-read
   * the plan). A plan other than the configured one is set in the configuration first.
   */
  public DeploymentProgressObjectMBean redeployOrUpdate(String name, boolean library, String[] targets, String plan,
      Properties options, boolean redeploy) {
    checkOptions(options);
    Deployed d = requireDeployed(name, library);
    String[] ts = targetsOf(name, library, targets);
    Task task = newTask(redeploy ? DeploymentTaskRuntimeMBean.DEPLOYER_TASK_REDEPLOY
        : DeploymentTaskRuntimeMBean.DEPLOYER_TASK_UPDATE, d.name, library, ts);
    task.effect = () -> {
      Deployed now = deployed(name, library);
      if (now != null) {
        if (redeploy) {
          reread(now);
          if (now.model.error != null) {
            setStates(name, library, ts, STATE_FAILED);
            throw new IllegalArgumentException("Cannot redeploy " + name + ": " + now.model.error.getMessage(),
                now.model.error);
          }
          setStates(name, library, ts, STATE_ACTIVE);
        } else {
          now.bump();
        }
      }
    };
    AppDeploymentMBean bean = configBean(StandInDomain.get().getDomain(), name, library);
    String current = bean == null ? null : bean.getAbsolutePlanPath();
    if (!isEmpty(plan) && !resolve(plan).getAbsolutePath().equals(current)) {
      if (!resolve(plan).isFile()) {
        drop(task);
        throw new IllegalArgumentException("The deployment plan " + plan + " does not exist");
      }
      commit(task, dom -> configBean(dom, name, library).setPlanPath(plan));
    } else {
      run(task);
    }
    return task.progress();
  }

  /** Undeploy from all (or the given) targets: the configuration is destroyed (or loses those targets). */
  public DeploymentProgressObjectMBean undeploy(String name, boolean library, String[] targets, Properties options) {
    checkOptions(options);
    DomainMBean domain = configForChange();
    AppDeploymentMBean bean = configBean(domain, name, library);
    if (bean == null) {
      throw new IllegalArgumentException((library ? "No library" : "No application") + " named " + name
          + " is deployed");
    }
    List<String> configured = names(bean.getTargets());
    List<String> ts = targets == null || targets.length == 0 ? configured : Arrays.asList(targets);
    for (String t : ts) {
      if (!configured.contains(t)) {
        throw new IllegalArgumentException(name + " is not deployed to " + t);
      }
    }
    Task task = newTask(DeploymentTaskRuntimeMBean.DEPLOYER_TASK_UNDEPLOY, name, library, ts.toArray(new String[0]));
    List<String> remaining = new ArrayList<>(configured);
    remaining.removeAll(ts);
    commit(task, d -> {
      AppDeploymentMBean b = configBean(d, name, library);
      if (remaining.isEmpty()) {
        if (library) {
          d.destroyLibrary((LibraryMBean) b);
        } else {
          d.destroyAppDeployment(b);
        }
      } else {
        b.setTargets(lookupTargets(d, remaining.toArray(new String[0])));
      }
    });
    return task.progress();
  }

  /**
   * A name for a new deployment of the unit at path: the given name, else the library's Extension-Name
   * or the file name without its suffix; made unique with "-2", "-3", ... when taken.
   */
  public String confirmApplicationName(boolean library, String path, String name) {
    String base = name;
    if (isEmpty(base) && library) {
      base = ApplicationVersionUtils.getLibraryName(path == null ? null : resolve(path).getPath());
    }
    if (isEmpty(base)) {
      if (isEmpty(path)) {
        throw new IllegalArgumentException("Neither a name nor an application path is given");
      }
      base = resolve(path).getName();
      int dot = base.lastIndexOf('.');
      if (dot > 0) {
        base = base.substring(0, dot);
      }
    }
    DomainMBean domain = configForChange();
    String candidate = base;
    for (int i = 2; configBean(domain, candidate, library) != null; i++) {
      candidate = base + "-" + i;
    }
    return candidate;
  }

  // ---------------------------------------------------------------- configuration changes

  /** The configuration a change starts from: the caller's pending one, else the activated one. */
  private static DomainMBean configForChange() {
    StandInDomain domain = StandInDomain.get();
    return domain.getChangeManager().isEditor() ? domain.getEditDomain() : domain.getDomain();
  }

  /**
   * Makes a task's change in the pending configuration: in the caller's edit session (the task then waits
   * for its activation), or in an edit session of its own that is activated at once.
   */
  private void commit(Task task, Consumer<DomainMBean> change) {
    StandInDomain domain = StandInDomain.get();
    ChangeManager cm = domain.getChangeManager();
    boolean own = !cm.isEditor();
    try {
      if (own) {
        cm.startEdit(0, -1);
      }
      change.accept(domain.getEditDomain());
    } catch (RuntimeException e) {
      if (own && cm.isEditor()) {
        cm.cancelEdit();
      }
      drop(task);
      throw e;
    }
    task.record.put("PendingActivation", Boolean.TRUE);
    pending.add(task);
    if (own) {
      ActivationTaskMBean activation = cm.activate(0);
      if (activation.getError() != null && pending.remove(task)) {
        if (cm.isEditor()) {
          cm.cancelEdit();
        }
        complete(task, activation.getError());
      }
    }
  }

  @Override
  public void activated(Activation activation) {
    BeanNode root = activation.getNewDomain();
    for (BeanNode n : activation.getRemoved(AppDeploymentMBean.class)) {
      if (n.getParent() != null && n.getParent().getParent() == null) {
        deployed.remove(key(n.getType().is(LibraryMBean.class), n.getName()));
      }
    }
    for (BeanNode n : activation.getAdded(AppDeploymentMBean.class)) {
      if (n.getParent() == root) {
        boolean library = n.getType().is(LibraryMBean.class);
        Deployed d = new Deployed(n.getName(), library);
        reread(d);
        d.retarget(servers(n), d.model.error == null ? STATE_ACTIVE : STATE_FAILED);
        deployed.put(key(library, d.name), d);
      }
    }
    for (BeanNode n : activation.getChanged(AppDeploymentMBean.class)) {
      Deployed d = n.getParent() == root ? deployed(n.getName(), n.getType().is(LibraryMBean.class)) : null;
      if (d == null) {
        continue;
      }
      Set<String> props = activation.getChangedProperties(n);
      if (props.contains("Targets")) {
        d.retarget(servers(n), STATE_ACTIVE);
      }
      if (props.contains("SourcePath")) {
        reread(d);
      } else if (props.contains("PlanPath")) {
        d.bump();
      }
    }
    // plans edited through the deployment configurations are saved with the activation
    for (String app : DeploymentConfigurations.get().saveEdited()) {
      Deployed d = deployed(app, false);
      if (d != null) {
        d.bump();
      }
    }
    List<Task> done = new ArrayList<>(pending);
    pending.removeAll(done);
    for (Task t : done) {
      run(t);
    }
  }

  /** The pending configuration was dropped (cancelEdit, undoUnactivatedChanges): waiting tasks fail. */
  private void reset(BeanTree tree) {
    StandInDomain domain = StandInDomain.get();
    if (tree != domain.getEditTree() || domain.getChangeManager().haveUnactivatedChanges()) {
      return;
    }
    DeploymentConfigurations.get().dropEdited();
    List<Task> dropped = new ArrayList<>(pending);
    pending.removeAll(dropped);
    for (Task t : dropped) {
      complete(t, new IllegalStateException("The changes of the edit session were cancelled before they were"
          + " activated"));
    }
  }

  // ---------------------------------------------------------------- tasks

  /** One operation: its record (DeploymentTaskRuntime), its progress object and what it does when activated. */
  private static final class Task {
    final BeanNode record;
    final BeanNode progressObject;
    final String[] targets;
    Runnable effect;

    Task(BeanNode record, BeanNode progressObject, String[] targets) {
      this.record = record;
      this.progressObject = progressObject;
      this.targets = targets;
    }

    DeploymentProgressObjectMBean progress() {
      return progressObject.as(DeploymentProgressObjectMBean.class);
    }
  }

  private Task newTask(int op, String name, boolean library, String[] targets) {
    BeanNode domainRuntime = StandInDomain.get().getDomainRuntimeTree().getRoot();
    BeanNode deployerRuntime = domainRuntime.getChild("DeployerRuntime");
    BeanNode manager = domainRuntime.getChild("DeploymentManager");
    String id = "ADTR-" + sequence.incrementAndGet();
    List<TargetStatus> statuses = new ArrayList<>();
    DomainMBean domain = StandInDomain.get().getDomain();
    for (String t : targets) {
      TargetStatus ts = new TargetStatus(t, domain.lookupServer(t) != null ? TargetStatus.TYPE_SERVER
          : domain.lookupCluster(t) != null ? TargetStatus.TYPE_CLUSTER : TargetStatus.TYPE_UNKNOWN);
      ts.setState(TargetStatus.STATE_IN_PROGRESS);
      statuses.add(ts);
    }
    BeanNode record;
    BeanNode progress;
    synchronized (this) {
      record = deployerRuntime.addChild(TASKS, id);
      record.attachments().put(TARGET_STATUSES, statuses);
      record.put("Id", id);
      record.put("ApplicationName", name);
      record.put("Task", op);
      record.put("State", DeploymentTaskRuntimeMBean.STATE_RUNNING);
      record.put("Description", describe(op, name, library, targets));
      record.put("BeginTime", System.currentTimeMillis());
      record.put("EndTime", 0L);
      record.put("PendingActivation", Boolean.FALSE);
      progress = manager.addChild(PROGRESS_OBJECTS, id);
      progress.put("Id", id);
      progress.put("ApplicationName", name);
      progress.put("Library", library);
      progress.put("OperationType", operation(op));
      progress.put("Targets", targets.clone());
      prune(deployerRuntime, manager);
    }
    final BeanNode r = record;
    progress.compute("DeploymentTaskRuntime", n -> r.getProxy());
    return new Task(record, progress, targets);
  }

  /** Does a task's work and ends it: failed when its effect throws. */
  private void run(Task t) {
    Exception error = null;
    try {
      if (t.effect != null) {
        t.effect.run();
      }
    } catch (RuntimeException e) {
      error = e;
    }
    complete(t, error);
  }

  /** Ends a task: completed, failed with error, or deferred when a target has no running server. */
  private void complete(Task task, Exception error) {
    boolean deferred = false;
    boolean stopping = task.record.get("Task").equals(DeploymentTaskRuntimeMBean.DEPLOYER_TASK_UNDEPLOY)
        || task.record.get("Task").equals(DeploymentTaskRuntimeMBean.DEPLOYER_TASK_STOP);
    DomainMBean domain = StandInDomain.get().getDomain();
    for (TargetStatus ts : targetStatuses(task.record)) {
      if (error != null) {
        ts.setState(TargetStatus.STATE_FAILED);
        continue;
      }
      boolean up = false;
      for (String server : serversOf(domain, ts.getTarget())) {
        up |= LifeCycleBehaviors.isServerUp(server);
      }
      if (up || stopping) {
        ts.setState(TargetStatus.STATE_SUCCESS);
      } else {
        ts.setState(TargetStatus.STATE_UNAVAILABLE);
        ts.addMessage(new IllegalStateException("No server of target " + ts.getTarget() + " is running: the "
            + operation(((Number) task.record.get("Task")).intValue()) + " is deferred until it starts"));
        deferred = true;
      }
    }
    task.record.put("Error", error);
    task.record.put("PendingActivation", Boolean.FALSE);
    task.record.put("EndTime", System.currentTimeMillis());
    task.record.put("State", error != null ? DeploymentTaskRuntimeMBean.STATE_FAILED
        : deferred ? DeploymentTaskRuntimeMBean.STATE_DEFERRED : DeploymentTaskRuntimeMBean.STATE_COMPLETED);
    LOG.info("Task " + task.record.getName() + (error != null ? " failed" : deferred ? " is deferred" : " is completed")
        + ": " + task.record.get("Description") + (error != null ? " " + error : ""));
  }

  /** Removes the records of a task that never started (its operation failed). */
  private void drop(Task task) {
    synchronized (this) {
      task.record.getParent().remove(task.record);
      task.progressObject.getParent().remove(task.progressObject);
    }
  }

  @SuppressWarnings("unchecked")
  static List<TargetStatus> targetStatuses(BeanNode record) {
    Object list = record.attachments().get(TARGET_STATUSES);
    return list == null ? Collections.<TargetStatus>emptyList() : (List<TargetStatus>) list;
  }

  private void prune(BeanNode deployerRuntime, BeanNode manager) {
    List<BeanNode> records = deployerRuntime.getChildren(TASKS);
    int excess = records.size() - MAX_TASKS;
    for (int i = 0; i < records.size() && excess > 0; i++) {
      BeanNode r = records.get(i);
      Object state = r.get("State");
      if (!state.equals(DeploymentTaskRuntimeMBean.STATE_RUNNING)
          && !state.equals(DeploymentTaskRuntimeMBean.STATE_INITIALIZED)) {
        deployerRuntime.remove(r);
        BeanNode p = manager.lookupChild(PROGRESS_OBJECTS, r.getName());
        if (p != null) {
          manager.remove(p);
        }
        excess--;
      }
    }
  }

  static String operation(int op) {
    switch (op) {
      case DeploymentTaskRuntimeMBean.DEPLOYER_TASK_DISTRIBUTE:
        return "distribute";
      case DeploymentTaskRuntimeMBean.DEPLOYER_TASK_START:
        return "start";
      case DeploymentTaskRuntimeMBean.DEPLOYER_TASK_STOP:
        return "stop";
      case DeploymentTaskRuntimeMBean.DEPLOYER_TASK_REDEPLOY:
        return "redeploy";
      case DeploymentTaskRuntimeMBean.DEPLOYER_TASK_UPDATE:
        return "update";
      case DeploymentTaskRuntimeMBean.DEPLOYER_TASK_UNDEPLOY:
        return "undeploy";
      default:
        return "deploy";
    }
  }

  private static String describe(int op, String name, boolean library, String[] targets) {
    String verb = operation(op);
    return Character.toUpperCase(verb.charAt(0)) + verb.substring(1) + " " + (library ? "library " : "application ")
        + name + " on " + String.join(", ", targets) + ".";
  }

  // ---------------------------------------------------------------- runtime state

  private void setStates(String name, boolean library, String[] targets, String state) {
    Deployed d = deployed(name, library);
    if (d == null) {
      return;
    }
    DomainMBean domain = StandInDomain.get().getDomain();
    for (String t : targets) {
      for (String server : serversOf(domain, t)) {
        d.setState(server, state);
      }
    }
  }

  /** Reads the deployment's source again (its runtime beans are remade). */
  private void reread(Deployed d) {
    AppDeploymentMBean bean = configBean(StandInDomain.get().getDomain(), d.name, d.library);
    String path = bean == null ? null : bean.getAbsoluteSourcePath();
    d.model = path == null ? new Model(null, null, Collections.<Module>emptyList(),
        new IllegalStateException(d.name + " has no source path")) : read(d.name, new File(path), d.library);
    d.bump();
  }

  /** The modules of the unit at source, with its servlets and EJBs as its descriptors declare them. */
  static Model read(String name, File source, boolean library) {
    String version = library ? ApplicationVersionUtils.getLibVersionId(source.getPath())
        : ApplicationVersionUtils.getManifestVersion(source.getPath());
    SessionHelper helper = SessionHelper.getInstance(SessionHelper.getDisconnectedDeploymentManager());
    try {
      helper.setApplication(source);
      helper.initializeConfiguration();
      ModuleInfo info = helper.getModuleInfo();
      List<Module> modules = new ArrayList<>();
      Model model = new Model(String.valueOf(info.getType()).toLowerCase(Locale.ROOT), version, modules, null);
      if (!library) {
        for (ModuleInfo m : info.getAllModules()) {
          String type = String.valueOf(m.getType());
          String id = m == info ? name : m.getName();
          DDBeanRoot refs = m.getDeployableObject().getDDBeanRoot(type.equals("war") ? "WEB-INF/weblogic.xml"
              : "META-INF/weblogic-application.xml");
          String[] names = refs == null ? null : refs.getText("library-ref/library-name");
          model.libraries.addAll(names == null ? Collections.<String>emptyList() : Arrays.asList(names));
          if (type.equals("war")) {
            Module module = new Module(id, m.getName(), true, m.getContextRoot());
            WebAppBean web = (WebAppBean) descriptor(m);
            for (ServletBean s : web == null ? new ServletBean[0] : web.getServlets()) {
              module.components.add(new String[] {s.getServletName(), s.getServletClass()});
            }
            modules.add(module);
          } else if (type.equals("ejb")) {
            Module module = new Module(id, m.getName(), false, null);
            EjbJarBean ejbJar = (EjbJarBean) descriptor(m);
            EnterpriseBeansBean beans = ejbJar == null ? null : ejbJar.getEnterpriseBeans();
            if (beans != null) {
              for (SessionBeanBean s : beans.getSessions()) {
                String kind = s.getSessionType() == null ? "Stateless" : s.getSessionType();
                module.components.add(new String[] {s.getEjbName(), kind});
              }
              for (MessageDrivenBeanBean b : beans.getMessageDrivens()) {
                module.components.add(new String[] {b.getEjbName(), "MessageDriven"});
              }
              for (EntityBeanBean b : beans.getEntities()) {
                module.components.add(new String[] {b.getEjbName(), "Entity"});
              }
            }
            modules.add(module);
          }
        }
      }
      return model;
    } catch (RuntimeException e) {
      return new Model(null, version, Collections.<Module>emptyList(), e);
    } finally {
      helper.close();
    }
  }

  private static Object descriptor(ModuleInfo m) {
    DDBeanRootImpl root = (DDBeanRootImpl) m.getDeployableObject().getDDBeanRoot();
    return root == null ? null : root.getDescriptorBean();
  }

  // ---------------------------------------------------------------- helpers

  private Deployed requireDeployed(String name, boolean library) {
    Deployed d = deployed(name, library);
    if (d == null) {
      throw new IllegalArgumentException((library ? "No library" : "No application") + " named " + name
          + " is deployed");
    }
    return d;
  }

  /** The requested targets (all of the deployment's ones when none), each one of its configured targets. */
  private static String[] targetsOf(String name, boolean library, String[] targets) {
    AppDeploymentMBean bean = configBean(StandInDomain.get().getDomain(), name, library);
    List<String> configured = bean == null ? Collections.<String>emptyList() : names(bean.getTargets());
    if (targets == null || targets.length == 0) {
      return configured.toArray(new String[0]);
    }
    for (String t : targets) {
      if (!configured.contains(t)) {
        throw new IllegalArgumentException(name + " is not deployed to " + t);
      }
    }
    return targets.clone();
  }

  static AppDeploymentMBean configBean(DomainMBean domain, String name, boolean library) {
    return library ? domain.lookupLibrary(name) : domain.lookupAppDeployment(name);
  }

  private static TargetMBean[] lookupTargets(DomainMBean domain, String[] names) {
    TargetMBean[] targets = new TargetMBean[names.length];
    for (int i = 0; i < names.length; i++) {
      targets[i] = domain.lookupTarget(names[i]);
    }
    return targets;
  }

  private static List<String> names(TargetMBean[] targets) {
    List<String> names = new ArrayList<>();
    for (TargetMBean t : targets) {
      names.add(t.getName());
    }
    return names;
  }

  /** The servers of the targets of a deployment bean. */
  private static List<String> servers(BeanNode deployment) {
    DomainMBean domain = deployment.getRoot().as(DomainMBean.class);
    Set<String> servers = new LinkedHashSet<>();
    for (TargetMBean t : deployment.as(AppDeploymentMBean.class).getTargets()) {
      servers.addAll(serversOf(domain, t.getName()));
    }
    return new ArrayList<>(servers);
  }

  /** A server target's name, or a cluster target's servers. */
  static List<String> serversOf(DomainMBean domain, String target) {
    if (domain.lookupServer(target) != null) {
      return Collections.singletonList(target);
    }
    ClusterMBean cluster = domain.lookupCluster(target);
    List<String> servers = new ArrayList<>();
    if (cluster != null) {
      for (ServerMBean s : cluster.getServers()) {
        servers.add(s.getName());
      }
    }
    return servers;
  }

  /** Only the one edit session exists; resource groups and templates are not supported by the stand-in. */
  private static void checkOptions(Properties options) {
    if (options == null) {
      return;
    }
    String session = options.getProperty("editSession");
    if (!isEmpty(session) && !session.equals(StandInDomain.EDIT_SESSION_NAME)) {
      throw new IllegalArgumentException("There is no edit session named " + session);
    }
    for (String scope : new String[] {"resourceGroup", "resourceGroupTemplate"}) {
      if (!isEmpty(options.getProperty(scope))) {
        throw new IllegalArgumentException("Deployments to a " + scope + " are not supported");
      }
    }
  }

  /** A path as given when absolute, else relative to the domain's directory. */
  static File resolve(String path) {
    File f = new File(path);
    return f.isAbsolute() ? f : new File(StandInDomain.rootDirectory(), path);
  }

  private static boolean isEmpty(String s) {
    return s == null || s.trim().isEmpty();
  }
}
