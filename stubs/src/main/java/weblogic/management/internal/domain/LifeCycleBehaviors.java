// Stand-in for the host application server: the server life cycle of the stand-in domain. Each configured
// server has a ServerLifeCycleRuntime in the domain runtime tree (made by RuntimeBehaviors) whose
// operations check the server's state, move it to a transitional state at once and return a
// ServerLifeCycleTaskRuntime (TASK IN PROGRESS); after a short delay a life-cycle thread moves the
// server to its new state and ends the task (TASK COMPLETED, or FAILED with an error).
//
//   start()                      SHUTDOWN, FAILED, UNKNOWN, STARTING         -> STARTING -> RUNNING
//   shutdown(), shutdown(t, i)   RUNNING, ADMIN, STANDBY, SHUTTING_DOWN      -> SHUTTING_DOWN -> SHUTDOWN
//   forceShutdown()              any state but SHUTDOWN                      -> FORCE_SHUTTING_DOWN -> SHUTDOWN
//   suspend()                    RUNNING, SUSPENDING                         -> SUSPENDING -> ADMIN
//   forceSuspend()               RUNNING, SUSPENDING, FORCE_SUSPENDING       -> FORCE_SUSPENDING -> ADMIN
//   resume()                     ADMIN, STANDBY, RESUMING                    -> RESUMING -> RUNNING
// Any other state throws IllegalStateException. Called in its own transitional state, an operation
// joins the one under way (its task ends with it). A task whose server was moved elsewhere meanwhile
// (e.g. by forceShutdown) fails. A start fails (server FAILED) when a running server of the domain
// already listens on the server's address and port.
//
// No process is started or stopped: a server is "up" (RUNNING, ADMIN and the transitional states
// between them and SHUTDOWN) when the domain knows it as such. While a server other than this one is
// up, the domain runtime tree holds a ServerRuntime for it: its name, state, activation time, listen
// address and port and cluster view are the domain's; its subsystem beans (JVMRuntime, ThreadPoolRuntime,
// WLDFRuntime, JDBCServiceRuntime ...) and other figures are its own process's, which answers over HTTP at
// its URL (management.internal.RemoteBeanHandler); once it is down, calls on that bean fail. This server
// is RUNNING from the start, its own runtime tree is its ServerRuntime. The ConnectMonitor tells its listeners when a
// server comes up (start ends in RUNNING) and goes down (shutdown ends in SHUTDOWN). When a suspend or resume
// of another server ends, that server's own ServerRuntime is told its new state first (HostChannel, as the
// caller of the operation); if it does not answer, the task fails and the server stays in the transitional state.
// A start tells it RUNNING first too, unless another server holds its address; if it does not answer, nothing changes.
//
// System property: weblogic.LifeCycleDelayMillis, the delay before a transition ends (default 1000).
package weblogic.management.internal.domain;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

import weblogic.management.configuration.ServerMBean;
import weblogic.management.internal.BeanBehavior;
import weblogic.management.internal.BeanBehaviors;
import weblogic.management.internal.BeanNode;
import weblogic.management.internal.BeanType;
import weblogic.management.internal.HostChannel;
import weblogic.management.internal.RemoteBeanHandler;
import weblogic.management.runtime.DomainRuntimeMBean;
import weblogic.management.runtime.ServerLifeCycleRuntimeMBean;
import weblogic.management.runtime.ServerLifeCycleTaskRuntimeMBean;
import weblogic.management.runtime.ServerRuntimeMBean;
import weblogic.protocol.ServerConnectMonitor;
import weblogic.security.internal.CurrentUser;
import weblogic.work.ExecutorRegistry;

public final class LifeCycleBehaviors {
  private static final Logger LOG = Logger.getLogger(LifeCycleBehaviors.class.getName());

  public static final String PROP_DELAY_MILLIS = "weblogic.LifeCycleDelayMillis";
  private static final long DEFAULT_DELAY_MILLIS = 1000;

  public static final String SHUTDOWN = "SHUTDOWN";
  public static final String STARTING = "STARTING";
  public static final String RUNNING = "RUNNING";
  public static final String STANDBY = "STANDBY";
  public static final String ADMIN = "ADMIN";
  public static final String SUSPENDING = "SUSPENDING";
  public static final String FORCE_SUSPENDING = "FORCE_SUSPENDING";
  public static final String RESUMING = "RESUMING";
  public static final String SHUTTING_DOWN = "SHUTTING_DOWN";
  public static final String FORCE_SHUTTING_DOWN = "FORCE_SHUTTING_DOWN";
  public static final String FAILED = "FAILED";
  public static final String UNKNOWN = "UNKNOWN";

  public static final String TASK_IN_PROGRESS = "TASK IN PROGRESS";
  public static final String TASK_COMPLETED = "TASK COMPLETED";
  public static final String TASK_FAILED = "FAILED";

  /** The states in which a server is up: it has runtime beans and a URL. */
  private static final Set<String> UP = new HashSet<>(Arrays.asList(RUNNING, ADMIN, STANDBY, SUSPENDING,
      FORCE_SUSPENDING, RESUMING, SHUTTING_DOWN, FORCE_SHUTTING_DOWN));

  /** Tasks kept per server; older finished ones are dropped. */
  private static final int MAX_TASKS = 100;

  /** Attachment of a remote server's runtime bean once the server is down. */
  private static final String GONE = "lifeCycle.gone";

  private static final String SERVER_LIFE_CYCLE_RUNTIMES = "ServerLifeCycleRuntimes";
  private static final String SERVER_RUNTIMES = "ServerRuntimes";
  private static final String TASKS = "Tasks";

  /** Guards every state change of every server. */
  private static final Object LOCK = new Object();
  private static final AtomicLong TASK_SEQUENCE = new AtomicLong();
  private static volatile ScheduledThreadPoolExecutor timer;

  /** A life-cycle operation: the states it may start from, its transitional state and its end state. */
  private enum Operation {
    START("start", "be started", "start", STARTING, RUNNING, SHUTDOWN, FAILED, UNKNOWN, STARTING),
    SHUTDOWN_GRACEFUL("shutdown", "be shut down", "shutdown", SHUTTING_DOWN, SHUTDOWN, RUNNING, ADMIN, STANDBY,
        SHUTTING_DOWN),
    FORCE_SHUTDOWN("forceShutdown", "be forced to shut down", "force shutdown", FORCE_SHUTTING_DOWN, SHUTDOWN,
        RUNNING, ADMIN, STANDBY, STARTING, SUSPENDING, FORCE_SUSPENDING, RESUMING, SHUTTING_DOWN, FORCE_SHUTTING_DOWN,
        FAILED, UNKNOWN),
    SUSPEND("suspendWithTimeout", "be suspended", "suspend", SUSPENDING, ADMIN, RUNNING, SUSPENDING),
    FORCE_SUSPEND("forceSuspend", "be forced to suspend", "force suspend", FORCE_SUSPENDING, ADMIN, RUNNING,
        SUSPENDING, FORCE_SUSPENDING),
    RESUME("resume", "be resumed", "resume", RESUMING, RUNNING, ADMIN, STANDBY, RESUMING);

    final String operation;
    final String verb;
    final String noun;
    final String transitional;
    final String target;
    final Set<String> from;

    Operation(String operation, String verb, String noun, String transitional, String target, String... from) {
      this.operation = operation;
      this.verb = verb;
      this.noun = noun;
      this.transitional = transitional;
      this.target = target;
      this.from = new LinkedHashSet<>(Arrays.asList(from));
    }
  }

  private LifeCycleBehaviors() {
  }

  static void register() {
    BeanBehaviors.register(ServerLifeCycleRuntimeMBean.class, new BeanBehavior() {
      @Override
      public void init(BeanNode node) {
        // life-cycle beans are made on reads of the domain runtime, once the domain is seeded
        StandInDomain domain = StandInDomain.get();
        if (node.getName().equals(domain.getServerName())) {
          node.compute("State", n -> StandInDomain.get().getServerRuntime().getState());
        } else {
          node.put("State", initialState(node.getName()));
        }
      }

      @Override
      public Object invoke(BeanNode node, Method method, Object[] args) {
        String name = method.getName();
        if (args.length == 0) {
          switch (name) {
            case "start":
              return operate(node, Operation.START, 0, false);
            case "shutdown": {
              ServerMBean server = configuredServer(node.getName());
              // The graceful-shutdown timeout and the ignore-sessions flag, here and in
              // shutdown(timeout, ignoreSessions) below, only go into the task's description in
              // this stub, and the server goes down after the same fixed delay as every other
              // operation. WebLogic instead waits for in-flight work, and for sessions unless they
              // are ignored, for up to that many seconds before the server goes down.
              return operate(node, Operation.SHUTDOWN_GRACEFUL,
                  server == null ? 0 : server.getGracefulShutdownTimeout(),
                  server != null && server.isIgnoreSessionsDuringShutdown());
            }
            case "forceShutdown":
              return operate(node, Operation.FORCE_SHUTDOWN, 0, false);
            case "suspend":
              return operate(node, Operation.SUSPEND, 0, false);
            case "forceSuspend":
              return operate(node, Operation.FORCE_SUSPEND, 0, false);
            case "resume":
              return operate(node, Operation.RESUME, 0, false);
            default:
              return PASS;
          }
        }
        if (name.equals("shutdown") && args.length == 2) {
          int timeout = ((Number) args[0]).intValue();
          if (timeout < 0) {
            throw new IllegalArgumentException("Negative shutdown timeout: " + timeout);
          }
          return operate(node, Operation.SHUTDOWN_GRACEFUL, timeout, Boolean.TRUE.equals(args[1]));
        }
        return PASS;
      }
    });

    BeanBehaviors.register(ServerLifeCycleTaskRuntimeMBean.class, new BeanBehavior() {
      @Override
      public void init(BeanNode node) {
        node.put("Status", TASK_IN_PROGRESS);
        node.compute("Running", n -> TASK_IN_PROGRESS.equals(n.getStored("Status")));
      }

      /** Creator arguments: name, operation, description, server. */
      @Override
      public void created(BeanNode node, Object[] args) {
        node.put("Operation", args.length > 1 ? args[1] : null);
        node.put("Description", args.length > 2 ? args[2] : null);
        node.put("ServerName", args.length > 3 ? args[3] : null);
        node.put("BeginTime", System.currentTimeMillis());
        node.put("EndTime", 0L);
      }
    });

    BeanBehaviors.register(ServerRuntimeMBean.class, new BeanBehavior() {
      /** A runtime of another server, made in the domain runtime tree when that server comes up. */
      @Override
      public void created(BeanNode node, Object[] args) {
        if (!isRemoteRuntime(node)) {
          return;
        }
        // its subsystems are those of its own process (RemoteBeanHandler): none here
        for (BeanType.Property p : node.getType().getProperties().values()) {
          if (p.getKind() == BeanType.Kind.CHILD) {
            node.removeChild(p.getName());
          }
        }
        long since = System.currentTimeMillis();
        node.compute("ActivationTime", n -> since);
        node.compute("State", n -> stateOf(n.getName()));
      }

      @Override
      public Object invoke(BeanNode node, Method method, Object[] args) throws Exception {
        if (Boolean.TRUE.equals(node.attachments().get(GONE)) && !method.getName().equals("getObjectName")) {
          throw new IllegalStateException("Server " + node.getName() + " is not running");
        }
        // what the domain does not know of the server itself, the server's own process answers
        return isRemoteRuntime(node) ? RemoteBeanHandler.invokeOnServerRuntime(node, method, args) : PASS;
      }
    });
  }

  // ---------------------------------------------------------------- state

  /** True while the domain knows the server as up (RUNNING, ADMIN or on the way between them and SHUTDOWN). */
  public static boolean isServerUp(String serverName) {
    return serverName != null && UP.contains(stateOf(serverName));
  }

  /** The server's life-cycle state as the domain knows it (SHUTDOWN for a server it does not know). */
  public static String stateOf(String serverName) {
    StandInDomain domain = StandInDomain.get();
    if (serverName.equals(domain.getServerName())) {
      return domain.getServerRuntime().getState();
    }
    BeanNode lc = domain.getDomainRuntimeTree().getRoot().lookupChild(SERVER_LIFE_CYCLE_RUNTIMES, serverName);
    if (lc != null) {
      return stateOf(lc);
    }
    return domain.getDomain().lookupServer(serverName) == null ? SHUTDOWN : initialState(serverName);
  }

  /**
   * The state of a server the domain has not seen yet: on a managed server, the admin server is up
   * (this server was started from it); every other server is down.
   */
  private static String initialState(String serverName) {
    StandInDomain domain = StandInDomain.get();
    if (serverName.equals(domain.getServerName())) {
      return RUNNING;
    }
    return !domain.isAdminServer() && serverName.equals(domain.getAdminServerName()) ? RUNNING : SHUTDOWN;
  }

  private static String stateOf(BeanNode lc) {
    Object state = lc.get("State");
    return state == null ? UNKNOWN : state.toString();
  }

  private static void setState(BeanNode lc, String state) {
    StandInDomain domain = StandInDomain.get();
    LOG.info("Server " + lc.getName() + " changed its state from " + stateOf(lc) + " to " + state + ".");
    if (lc.getName().equals(domain.getServerName())) {
      domain.getServerRuntimeTree().getRoot().put("State", state);
    } else {
      lc.put("State", state);
    }
  }

  private static ServerMBean configuredServer(String serverName) {
    return StandInDomain.get().getDomain().lookupServer(serverName);
  }

  /** The life-cycle bean is still the domain's one for a configured server. */
  private static boolean isCurrent(BeanNode lc) {
    BeanNode root = StandInDomain.get().getDomainRuntimeTree().getRoot();
    return root.lookupChild(SERVER_LIFE_CYCLE_RUNTIMES, lc.getName()) == lc && configuredServer(lc.getName()) != null;
  }

  // ---------------------------------------------------------------- operations

  private static Object operate(BeanNode lc, Operation op, int timeoutSeconds, boolean ignoreSessions) {
    String server = lc.getName();
    BeanNode task;
    synchronized (LOCK) {
      if (!isCurrent(lc)) {
        throw new IllegalStateException("Server " + server + " is not configured in the domain");
      }
      String from = stateOf(lc);
      if (!op.from.contains(from)) {
        throw new IllegalStateException("Server " + server + " cannot " + op.verb + " in state " + from
            + "; allowed states: " + String.join(", ", op.from));
      }
      setState(lc, op.transitional);
      String name = op.operation + "-" + TASK_SEQUENCE.incrementAndGet();
      task = lc.createChild(TASKS, name, new Object[] {name, op.operation, describe(op, server, timeoutSeconds,
          ignoreSessions), server});
      pruneTasks(lc);
    }
    final BeanNode t = task;
    CurrentUser.Identity caller = CurrentUser.capture();
    timer().schedule(() -> {
      CurrentUser.Identity own = CurrentUser.restore(caller);
      try {
        finish(lc, t, op);
      } finally {
        CurrentUser.restore(own);
      }
    }, delayMillis(), TimeUnit.MILLISECONDS);
    return task.getProxy();
  }

  private static String describe(Operation op, String server, int timeoutSeconds, boolean ignoreSessions) {
    switch (op) {
      case START:
        return "Start server " + server;
      case SHUTDOWN_GRACEFUL:
        return "Graceful shutdown of server " + server + " ("
            + (timeoutSeconds > 0 ? "timeout " + timeoutSeconds + " seconds" : "no timeout") + ", "
            + (ignoreSessions ? "sessions ignored" : "waiting for sessions") + ")";
      case FORCE_SHUTDOWN:
        return "Force shutdown of server " + server;
      case SUSPEND:
        return "Suspend server " + server;
      case FORCE_SUSPEND:
        return "Force suspend of server " + server;
      default:
        return "Resume server " + server;
    }
  }

  /** Ends a transition (on the life-cycle thread). */
  private static void finish(BeanNode lc, BeanNode task, Operation op) {
    String server = lc.getName();
    String error = null;
    Boolean connected = null;
    try {
      // another server's own runtime takes a suspend or resume first: whoever sees the new state sees it there
      if ((op == Operation.SUSPEND || op == Operation.FORCE_SUSPEND || op == Operation.RESUME)
          && !server.equals(StandInDomain.get().getServerName()) && stateOf(lc).equals(op.transitional)) {
        HostChannel.setState(server, op.target);
      }
      // a started one's too (it may still hold the state it had before a shutdown), when its process answers
      if (op == Operation.START && stateOf(lc).equals(op.transitional) && listenConflict(server) == null) {
        try {
          HostChannel.setState(server, RUNNING);
        } catch (RuntimeException e) {
          // no process answers: the domain's view stands
        }
      }
      synchronized (LOCK) {
        String state = stateOf(lc);
        if (!isCurrent(lc)) {
          error = "Server " + server + " was removed from the domain before the " + op.noun + " finished";
        } else if (!state.equals(op.transitional)) {
          if (!state.equals(op.target)) {
            error = "Server " + server + " went to state " + state + " before the " + op.noun + " finished";
          }
          // else: it joined an operation that has already ended in the same state
        } else {
          switch (op) {
            case START: {
              String conflict = listenConflict(server);
              if (conflict != null) {
                setState(lc, FAILED);
                error = conflict;
              } else {
                registerRuntime(server);
                setState(lc, RUNNING);
                connected = Boolean.TRUE;
              }
              break;
            }
            case SHUTDOWN_GRACEFUL:
            case FORCE_SHUTDOWN:
              setState(lc, SHUTDOWN);
              unregisterRuntime(server);
              connected = Boolean.FALSE;
              break;
            default:
              setState(lc, op.target);
              break;
          }
        }
      }
      if (connected != null) {
        if (connected) {
          ServerConnectMonitor.getInstance().serverConnected(server);
        } else {
          ServerConnectMonitor.getInstance().serverDisconnected(server);
        }
      }
    } catch (RuntimeException | Error e) {
      error = "The " + op.noun + " of server " + server + " failed: " + e;
    }
    task.put("Error", error == null ? null : new Exception(error));
    task.put("EndTime", System.currentTimeMillis());
    task.put("Status", error == null ? TASK_COMPLETED : TASK_FAILED);
  }

  /** Why the server cannot listen where it is configured to (another up server listens there), or null. */
  private static String listenConflict(String serverName) {
    ServerMBean server = configuredServer(serverName);
    if (server == null) {
      return "Server " + serverName + " is not configured in the domain";
    }
    for (ServerMBean other : StandInDomain.get().getDomain().getServers()) {
      if (!other.getName().equals(serverName) && other.getListenPort() == server.getListenPort()
          && isServerUp(other.getName()) && sameAddress(other.getListenAddress(), server.getListenAddress())) {
        return "Server " + serverName + " cannot listen on " + address(server) + ": server " + other.getName()
            + " already listens on " + address(other);
      }
    }
    return null;
  }

  private static String address(ServerMBean server) {
    String host = server.getListenAddress();
    return (host == null || host.trim().isEmpty() ? "*" : host.trim()) + ":" + server.getListenPort();
  }

  private static boolean sameAddress(String a, String b) {
    if (isWildcard(a) || isWildcard(b)) {
      return true;
    }
    if (a.trim().equalsIgnoreCase(b.trim())) {
      return true;
    }
    try {
      return InetAddress.getByName(a.trim()).equals(InetAddress.getByName(b.trim()));
    } catch (Exception e) {
      return false;
    }
  }

  private static boolean isWildcard(String address) {
    return address == null || address.trim().isEmpty() || address.trim().equals("0.0.0.0")
        || address.trim().equals("::");
  }

  private static void pruneTasks(BeanNode lc) {
    List<BeanNode> tasks = lc.getChildren(TASKS);
    int excess = tasks.size() - MAX_TASKS;
    for (int i = 0; i < tasks.size() && excess > 0; i++) {
      BeanNode t = tasks.get(i);
      if (!TASK_IN_PROGRESS.equals(t.getStored("Status"))) {
        lc.destroyChild(t);
        excess--;
      }
    }
  }

  // ---------------------------------------------------------------- runtime beans in the domain runtime

  private static boolean isRemoteRuntime(BeanNode node) {
    StandInDomain domain = StandInDomain.get();
    return node.getTree() == domain.getDomainRuntimeTree() && !node.getName().equals(domain.getServerName());
  }

  /** Makes the domain runtime's ServerRuntime of an up server other than this one (LOCK held). */
  private static BeanNode registerRuntime(String serverName) {
    StandInDomain domain = StandInDomain.get();
    if (serverName.equals(domain.getServerName())) {
      return domain.getServerRuntimeTree().getRoot();
    }
    BeanNode root = domain.getDomainRuntimeTree().getRoot();
    BeanNode runtime = root.lookupChild(SERVER_RUNTIMES, serverName);
    if (runtime == null) {
      runtime = root.createChild(SERVER_RUNTIMES, serverName, new Object[] {serverName});
    }
    return runtime;
  }

  /** Drops the domain runtime's ServerRuntime of a server that went down (LOCK held). */
  private static void unregisterRuntime(String serverName) {
    BeanNode root = StandInDomain.get().getDomainRuntimeTree().getRoot();
    BeanNode runtime = root.lookupChild(SERVER_RUNTIMES, serverName);
    if (runtime != null) {
      runtime.attachments().put(GONE, Boolean.TRUE);
      root.destroyChild(runtime);
    }
    RemoteBeanHandler.forget(serverName);
  }

  /** DomainRuntimeMBean.getServerRuntimes(): the runtimes of the up servers, in configuration order. */
  static ServerRuntimeMBean[] serverRuntimes(BeanNode domainRuntime) {
    DomainRuntimeMBean bean = domainRuntime.as(DomainRuntimeMBean.class);
    bean.getServerLifeCycleRuntimes(); // one life-cycle bean per configured server
    List<ServerRuntimeMBean> result = new ArrayList<>();
    Set<String> up = new HashSet<>();
    synchronized (LOCK) {
      for (ServerMBean server : StandInDomain.get().getDomain().getServers()) {
        String name = server.getName();
        BeanNode lc = domainRuntime.lookupChild(SERVER_LIFE_CYCLE_RUNTIMES, name);
        if (lc != null && UP.contains(stateOf(lc))) {
          up.add(name);
          result.add(registerRuntime(name).as(ServerRuntimeMBean.class));
        }
      }
      // runtimes of servers removed from the configuration while up
      for (BeanNode runtime : domainRuntime.getChildren(SERVER_RUNTIMES)) {
        if (!up.contains(runtime.getName())) {
          unregisterRuntime(runtime.getName());
        }
      }
    }
    return result.toArray(new ServerRuntimeMBean[0]);
  }

  /** DomainRuntimeMBean.lookupServerRuntime(name): the runtime of the server while it is up, else null. */
  static ServerRuntimeMBean lookupServerRuntime(BeanNode domainRuntime, String serverName) {
    if (serverName == null) {
      return null;
    }
    ServerLifeCycleRuntimeMBean lc = domainRuntime.as(DomainRuntimeMBean.class).lookupServerLifeCycleRuntime(serverName);
    if (lc == null || !UP.contains(lc.getState())) {
      return null;
    }
    synchronized (LOCK) {
      return registerRuntime(serverName).as(ServerRuntimeMBean.class);
    }
  }

  // ---------------------------------------------------------------- the life-cycle thread

  private static long delayMillis() {
    Long delay = Long.getLong(PROP_DELAY_MILLIS, DEFAULT_DELAY_MILLIS);
    return Math.max(0L, delay == null ? DEFAULT_DELAY_MILLIS : delay);
  }

  private static ScheduledThreadPoolExecutor timer() {
    ScheduledThreadPoolExecutor t = timer;
    if (t == null) {
      synchronized (LifeCycleBehaviors.class) {
        t = timer;
        if (t == null) {
          ClassLoader loader = LifeCycleBehaviors.class.getClassLoader();
          AtomicInteger count = new AtomicInteger();
          t = new ScheduledThreadPoolExecutor(1, r -> {
            Thread thread = new Thread(r, "ServerLifeCycle " + count.incrementAndGet());
            thread.setDaemon(true);
            thread.setContextClassLoader(loader);
            return thread;
          });
          ExecutorRegistry.register("ServerLifeCycle", t);
          timer = t;
        }
      }
    }
    return t;
  }
}
