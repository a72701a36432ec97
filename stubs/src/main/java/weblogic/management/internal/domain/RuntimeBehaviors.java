// Stand-in for the host application server: the hand-written part of the stand-in domain's runtime
// beans: this server's runtime root and its subsystems with figures read live from the running JVM
// (java.lang.management) and from the registered executors, and the domain runtime root with one
// server life cycle runtime per configured server.
package weblogic.management.internal.domain;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import weblogic.health.HealthState;
import weblogic.management.configuration.ClusterMBean;
import weblogic.management.configuration.ServerMBean;
import weblogic.management.internal.BeanBehavior;
import weblogic.management.internal.BeanBehaviors;
import weblogic.management.internal.BeanNode;
import weblogic.management.internal.BeanType;
import weblogic.management.runtime.DomainRuntimeMBean;
import weblogic.management.runtime.JDBCServiceRuntimeMBean;
import weblogic.management.runtime.JVMRuntimeMBean;
import weblogic.management.runtime.ServerRuntimeMBean;
import weblogic.management.runtime.ThreadPoolRuntimeMBean;
import weblogic.work.ExecutorRegistry;

final class RuntimeBehaviors {
  /** A thread running this long on the CPU counts as hogging. */
  private static final long HOGGING_CPU_NANOS = 600L * 1000 * 1000 * 1000;

  /** Below this per cent of free heap the JVM's health is WARN. */
  private static final int LOW_HEAP_FREE_PERCENT = 5;

  private RuntimeBehaviors() {
  }

  static void register() {
    BeanBehaviors.register(JVMRuntimeMBean.class, new BeanBehavior() {
      @Override
      public void init(BeanNode node) {
        node.compute("HeapSizeCurrent", n -> heap().getCommitted());
        node.compute("HeapFreeCurrent", n -> {
          MemoryUsage heap = heap();
          return Math.max(0L, heap.getCommitted() - heap.getUsed());
        });
        node.compute("HeapSizeMax", n -> heapMax());
        node.compute("HeapFreePercent", n -> heapFreePercent());
        node.compute("Uptime", n -> ManagementFactory.getRuntimeMXBean().getUptime());
        node.compute("JavaVersion", n -> System.getProperty("java.version"));
        node.compute("JavaVendor", n -> System.getProperty("java.vendor"));
        node.compute("JavaVMVendor", n -> System.getProperty("java.vm.vendor"));
        node.compute("OSName", n -> ManagementFactory.getOperatingSystemMXBean().getName());
        node.compute("OSVersion", n -> ManagementFactory.getOperatingSystemMXBean().getVersion());
        node.compute("HealthState", n -> {
          int free = heapFreePercent();
          return free < LOW_HEAP_FREE_PERCENT
              ? health(n, HealthState.HEALTH_WARN, "Free heap is " + free + "% of the maximum")
              : health(n, HealthState.HEALTH_OK);
        });
      }
    });

    BeanBehaviors.register(ThreadPoolRuntimeMBean.class, new BeanBehavior() {
      @Override
      public void init(BeanNode node) {
        // Counts every live thread of the JVM, unlike WebLogic, which counts only the execute
        // threads of the server's self-tuning thread pool.
        node.compute("ExecuteThreadTotalCount", n -> ManagementFactory.getThreadMXBean().getThreadCount());
        node.compute("ExecuteThreadIdleCount", n -> idleThreadCount());
        node.compute("HoggingThreadCount", n -> hoggingThreadCount());
        node.compute("StandbyThreadCount", n -> ExecutorRegistry.idleThreads());
        node.compute("QueueLength", n -> ExecutorRegistry.queueLength());
        node.compute("PendingUserRequestCount", n -> ExecutorRegistry.queueLength());
        node.compute("CompletedRequestCount", n -> ExecutorRegistry.completedCount());
        node.compute("Throughput", n -> Throughput.sample());
        node.compute("HealthState", n -> {
          int hogging = hoggingThreadCount();
          return hogging > 0
              ? health(n, HealthState.HEALTH_WARN, hogging + " hogging thread(s)")
              : health(n, HealthState.HEALTH_OK);
        });
      }
    });

    BeanBehaviors.register(JDBCServiceRuntimeMBean.class, new BeanBehavior() {
      @Override
      public void init(BeanNode node) {
        // WARN while a data source is not running
        node.compute("HealthState", n -> {
          List<String> reasons = new ArrayList<>();
          for (BeanNode ds : n.getChildren("JDBCDataSourceRuntimeMBeans")) {
            Object state = ds.get("State");
            if (state != null && !"Running".equalsIgnoreCase(state.toString())) {
              reasons.add("Data source " + ds.getName() + " is " + state);
            }
          }
          return reasons.isEmpty() ? health(n, HealthState.HEALTH_OK)
              : health(n, HealthState.HEALTH_WARN, reasons.toArray(new String[0]));
        });
      }
    });

    BeanBehaviors.register(ServerRuntimeMBean.class, new BeanBehavior() {
      @Override
      public void init(BeanNode node) {
        // State is fixed at RUNNING in this stub, unlike WebLogic, where the server runtime
        // reports the server's actual life cycle state as it starts, suspends or shuts down.
        node.put("State", "RUNNING");
        node.put("RestartRequired", Boolean.FALSE);
        node.put("PendingRestartSystemResources", new String[0]);
        // A fixed string in this stub, unlike WebLogic, which reports the version of the installed
        // server.
        node.put("WeblogicVersion", StandInDomain.PRODUCT_VERSION);
        node.compute("ActivationTime", n -> StandInDomain.get().getBootTime());
        node.compute("ListenPort", n -> {
          ServerMBean server = configuredServer(n);
          return server != null ? server.getListenPort() : StandInDomain.get().getListenPort();
        });
        node.compute("ListenAddress", n -> {
          ServerMBean server = configuredServer(n);
          return server != null ? server.getListenAddress() : StandInDomain.get().getListenAddress();
        });
        node.compute("AdminServer", n -> n.getName().equals(StandInDomain.get().getAdminServerName()));
        node.compute("AdminServerHost", n -> StandInDomain.get().getAdminHost());
        node.compute("AdminServerListenPort", n -> StandInDomain.get().getAdminPort());
        node.compute("CurrentMachine", n -> StandInDomain.hostName());
        node.compute("CurrentDirectory", n -> System.getProperty("user.dir"));
        node.compute("SubsystemHealthStates", n -> subsystemHealthStates(n).toArray(new HealthState[0]));
        node.compute("HealthState", n -> {
          HealthState worst = worst(subsystemHealthStates(n));
          return health(n, worst.getState(), worst.getReasonCode());
        });
        node.compute("OverallHealthState", n -> n.get("HealthState"));
        node.compute("ClusterRuntime", RuntimeBehaviors::clusterRuntime);
        node.putChild("JVMRuntime", node.getName());
        node.putChild("ThreadPoolRuntime", node.getName());
        node.putChild("JDBCServiceRuntime", node.getName());
        BeanNode wldf = node.putChild("WLDFRuntime", node.getName());
        wldf.putChild("WLDFAccessRuntime", node.getName());
        wldf.putChild("WLDFControlRuntime", node.getName());
        wldf.putChild("WLDFImageRuntime", node.getName());
      }

      @Override
      public Object invoke(BeanNode node, Method method, Object[] args) {
        if (method.getName().equals("getURL") && args.length == 1) {
          return url(node, (String) args[0]);
        }
        return PASS;
      }
    });

    BeanBehaviors.register(DomainRuntimeMBean.class, new BeanBehavior() {
      @Override
      public void init(BeanNode node) {
        node.compute("ActivationTime", n -> StandInDomain.get().getBootTime());
        node.putChild("DeploymentManager", node.getName());
        node.putChild("DeployerRuntime", node.getName());
        node.putChild("AppRuntimeStateRuntime", node.getName());
        node.putChild("EditSessionConfigurationManager", node.getName())
            .addChild("EditSessionConfigurations", StandInDomain.EDIT_SESSION_NAME);
      }

      @Override
      public Object invoke(BeanNode node, Method method, Object[] args) {
        String name = method.getName();
        // the runtimes of the servers that are up (see LifeCycleBehaviors)
        if (name.equals("getServerRuntimes") && args.length == 0) {
          return LifeCycleBehaviors.serverRuntimes(node);
        }
        if (name.equals("lookupServerRuntime") && args.length == 1) {
          return LifeCycleBehaviors.lookupServerRuntime(node, (String) args[0]);
        }
        if (name.equals("getServerLifeCycleRuntimes") || name.equals("lookupServerLifeCycleRuntime")) {
          syncServerLifeCycleRuntimes(node);
        }
        return PASS;
      }
    });

    // figures the monitoring callers read over JMX (open sockets, cluster master, cluster runtime)
    MonitoringBehaviors.register();
  }

  // ---------------------------------------------------------------- server runtime

  private static ServerMBean configuredServer(BeanNode serverRuntime) {
    return StandInDomain.get().getDomain().lookupServer(serverRuntime.getName());
  }

  private static String url(BeanNode serverRuntime, String protocol) {
    if (protocol == null) {
      return null;
    }
    String p = protocol.toLowerCase();
    // the stand-in listens on one plain port only
    if (p.equals("https") || p.equals("t3s") || p.equals("iiops") || p.equals("admin")) {
      return null;
    }
    ServerRuntimeMBean bean = serverRuntime.as(ServerRuntimeMBean.class);
    String host = bean.getListenAddress();
    if (host == null || host.isEmpty()) {
      host = StandInDomain.get().getListenAddress();
    }
    return p + "://" + host + ":" + bean.getListenPort();
  }

  private static Object clusterRuntime(BeanNode serverRuntime) {
    ServerMBean server = configuredServer(serverRuntime);
    ClusterMBean cluster = server == null ? null : server.getCluster();
    BeanNode current = serverRuntime.getChild("ClusterRuntime");
    if (cluster == null) {
      if (current != null) {
        serverRuntime.remove(current);
      }
      return null;
    }
    if (current == null || !current.getName().equals(cluster.getName())) {
      current = serverRuntime.putChild("ClusterRuntime", cluster.getName());
    }
    return current.getProxy();
  }

  /** The health of each subsystem bean directly under the server runtime that reports one. */
  private static List<HealthState> subsystemHealthStates(BeanNode serverRuntime) {
    List<HealthState> states = new ArrayList<>();
    for (BeanType.Property p : serverRuntime.getType().getProperties().values()) {
      List<BeanNode> children = new ArrayList<>();
      if (p.getKind() == BeanType.Kind.CHILD) {
        BeanNode c = serverRuntime.getChild(p.getName());
        if (c != null) {
          children.add(c);
        }
      } else if (p.getKind() == BeanType.Kind.CHILDREN) {
        children.addAll(serverRuntime.getChildren(p.getName()));
      }
      for (BeanNode c : children) {
        if (c.isComputed("HealthState") || c.getType().getProperty("HealthState") != null) {
          Object h = c.get("HealthState");
          if (h instanceof HealthState) {
            HealthState hs = (HealthState) h;
            states.add(new HealthState(hs.getState(), c.getName(), c.getType().getTypeName(), hs.getReasonCode()));
          }
        }
      }
    }
    return states;
  }

  /** A health state naming the bean it is about. */
  static HealthState health(BeanNode node, int state, String... reasons) {
    return new HealthState(state, node.getName(), node.getType().getTypeName(), reasons);
  }

  /** Severity order: OK, WARN, OVERLOADED, CRITICAL, FAILED. */
  private static int severity(int state) {
    switch (state) {
      case HealthState.HEALTH_OK:
        return 0;
      case HealthState.HEALTH_WARN:
        return 1;
      case HealthState.HEALTH_OVERLOADED:
        return 2;
      case HealthState.HEALTH_CRITICAL:
        return 3;
      default:
        return 4;
    }
  }

  private static HealthState worst(List<HealthState> states) {
    int state = HealthState.HEALTH_OK;
    List<String> reasons = new ArrayList<>();
    for (HealthState s : states) {
      if (severity(s.getState()) > severity(state)) {
        state = s.getState();
      }
      if (s.getState() != HealthState.HEALTH_OK && s.getReasonCode() != null) {
        for (String r : s.getReasonCode()) {
          reasons.add(s.getMBeanType() + " " + s.getMBeanName() + ": " + r);
        }
      }
    }
    return new HealthState(state, reasons.toArray(new String[0]));
  }

  // ---------------------------------------------------------------- domain runtime

  /** One ServerLifeCycleRuntime per configured server of the activated configuration. */
  private static void syncServerLifeCycleRuntimes(BeanNode domainRuntime) {
    StandInDomain domain = StandInDomain.get();
    synchronized (domainRuntime) {
      Set<String> configured = new HashSet<>();
      for (ServerMBean s : domain.getDomain().getServers()) {
        configured.add(s.getName());
      }
      for (BeanNode lc : domainRuntime.getChildren("ServerLifeCycleRuntimes")) {
        if (!configured.contains(lc.getName())) {
          domainRuntime.remove(lc);
        }
      }
      for (String name : configured) {
        if (domainRuntime.lookupChild("ServerLifeCycleRuntimes", name) == null) {
          // its state and operations: LifeCycleBehaviors
          domainRuntime.addChild("ServerLifeCycleRuntimes", name);
        }
      }
    }
  }

  // ---------------------------------------------------------------- JVM figures

  private static MemoryUsage heap() {
    return ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
  }

  private static long heapMax() {
    long max = heap().getMax();
    return max > 0 ? max : Runtime.getRuntime().maxMemory();
  }

  private static int heapFreePercent() {
    MemoryUsage heap = heap();
    long max = heap.getMax() > 0 ? heap.getMax() : Math.max(heap.getCommitted(), Runtime.getRuntime().maxMemory());
    return max <= 0 ? 100 : (int) Math.max(0L, Math.min(100L, (max - heap.getUsed()) * 100 / max));
  }

  private static int idleThreadCount() {
    ThreadMXBean threads = ManagementFactory.getThreadMXBean();
    int idle = 0;
    for (ThreadInfo info : threads.getThreadInfo(threads.getAllThreadIds())) {
      if (info != null && (info.getThreadState() == Thread.State.WAITING
          || info.getThreadState() == Thread.State.TIMED_WAITING)) {
        idle++;
      }
    }
    return idle;
  }

  private static int hoggingThreadCount() {
    ThreadMXBean threads = ManagementFactory.getThreadMXBean();
    if (!threads.isThreadCpuTimeSupported() || !threads.isThreadCpuTimeEnabled()) {
      return 0;
    }
    int hogging = 0;
    for (ThreadInfo info : threads.getThreadInfo(threads.getAllThreadIds())) {
      if (info != null && info.getThreadState() == Thread.State.RUNNABLE
          && threads.getThreadCpuTime(info.getThreadId()) > HOGGING_CPU_NANOS) {
        hogging++;
      }
    }
    return hogging;
  }

  /** Completed work per second since the previous reading (since JVM start for the first one). */
  private static final class Throughput {
    private static long lastTime = ManagementFactory.getRuntimeMXBean().getStartTime();
    private static long lastCount;

    static synchronized double sample() {
      long now = System.currentTimeMillis();
      long count = ExecutorRegistry.completedCount();
      long millis = now - lastTime;
      double rate = millis <= 0 ? 0d : (count - lastCount) * 1000d / millis;
      if (millis > 0) {
        lastTime = now;
        lastCount = count;
      }
      return Math.max(0d, rate);
    }
  }
}
