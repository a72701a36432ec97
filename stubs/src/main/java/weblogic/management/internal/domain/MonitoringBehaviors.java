// Stand-in for the host application server: runtime figures the monitoring callers read over JMX that the
// basic runtime behaviours do not give: a server runtime's open sockets (counted from the operating
// system) and whether it is its cluster's master, and the cluster runtime's view of the running members
// and of members dropping out (sampled whenever the view is read).
package weblogic.management.internal.domain;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import weblogic.management.configuration.ClusterMBean;
import weblogic.management.configuration.ServerMBean;
import weblogic.management.internal.BeanBehavior;
import weblogic.management.internal.BeanBehaviors;
import weblogic.management.internal.BeanNode;
import weblogic.management.runtime.ClusterRuntimeMBean;
import weblogic.management.runtime.ServerRuntimeMBean;

final class MonitoringBehaviors {
  private static final File PROCESS_FDS = new File("/proc/self/fd");

  private static final String ALIVE = "cluster.alive";
  private static final String DROP_OUTS = "cluster.dropOuts";
  private static final String SINCE = "cluster.since";

  private MonitoringBehaviors() {
  }

  static void register() {
    BeanBehaviors.register(ServerRuntimeMBean.class, new BeanBehavior() {
      @Override
      public void init(BeanNode node) {
        node.compute("OpenSocketsCurrentCount", n -> openSockets());
        node.compute("ClusterMaster", MonitoringBehaviors::isClusterMaster);
      }
    });

    BeanBehaviors.register(ClusterRuntimeMBean.class, new BeanBehavior() {
      @Override
      public void init(BeanNode node) {
        node.attachments().put(SINCE, System.currentTimeMillis());
        node.attachments().put(DROP_OUTS, new AtomicInteger());
        node.compute("ServerNames", n -> sample(n).toArray(new String[0]));
        node.compute("AliveServerCount", n -> sample(n).size());
        node.compute("DropOutFrequency", n -> {
          sample(n);
          int dropOuts = ((AtomicInteger) n.attachments().get(DROP_OUTS)).get();
          if (dropOuts == 0) {
            return "none";
          }
          long millis = Math.max(60000L, System.currentTimeMillis() - (Long) n.attachments().get(SINCE));
          return String.format(Locale.ROOT, "%.2f per hour", dropOuts * 3600000d / millis);
        });
      }
    });
  }

  /** The sockets this process has open, from /proc/self/fd; elsewhere the figure is not available. */
  private static int openSockets() {
    // Counts every socket the whole process holds, read from Linux /proc, and throws where /proc
    // is missing. WebLogic reports the sockets registered with its own socket muxer.
    String[] fds = PROCESS_FDS.list();
    if (fds == null) {
      throw new UnsupportedOperationException("This platform does not tell the process's open sockets");
    }
    int sockets = 0;
    for (String fd : fds) {
      try {
        Path target = Files.readSymbolicLink(new File(PROCESS_FDS, fd).toPath());
        if (target.toString().startsWith("socket:")) {
          sockets++;
        }
      } catch (IOException | UnsupportedOperationException | SecurityException e) {
        // closed meanwhile, or not a link: not a socket
      }
    }
    return sockets;
  }

  /** The names of the servers running now (all of them on the admin server, else this one when running). */
  private static Set<String> runningServers() {
    Set<String> names = new LinkedHashSet<>();
    for (ServerRuntimeMBean s : StandInDomain.get().getRunningServerRuntimes()) {
      names.add(s.getName());
    }
    return names;
  }

  private static ClusterMBean clusterOf(String serverName) {
    ServerMBean server = StandInDomain.get().getDomain().lookupServer(serverName);
    return server == null ? null : server.getCluster();
  }

  /** The running members of the cluster, in configuration order. */
  private static List<String> runningMembers(ClusterMBean cluster) {
    Set<String> running = runningServers();
    List<String> members = new ArrayList<>();
    for (ServerMBean member : cluster.getServers()) {
      if (running.contains(member.getName())) {
        members.add(member.getName());
      }
    }
    return members;
  }

  private static boolean isClusterMaster(BeanNode serverRuntime) {
    ClusterMBean cluster = clusterOf(serverRuntime.getName());
    if (cluster == null) {
      return false;
    }
    List<String> members = runningMembers(cluster);
    return !members.isEmpty() && members.get(0).equals(serverRuntime.getName());
  }

  /** The running members now; members seen running at the previous reading and no longer count as drop-outs. */
  @SuppressWarnings("unchecked")
  private static List<String> sample(BeanNode clusterRuntime) {
    BeanNode serverRuntime = clusterRuntime.getParent();
    ClusterMBean cluster = serverRuntime == null ? null : clusterOf(serverRuntime.getName());
    List<String> members = cluster == null ? new ArrayList<String>() : runningMembers(cluster);
    synchronized (clusterRuntime.attachments()) {
      Set<String> previous = (Set<String>) clusterRuntime.attachments().get(ALIVE);
      if (previous != null) {
        int gone = 0;
        for (String name : previous) {
          if (!members.contains(name)) {
            gone++;
          }
        }
        ((AtomicInteger) clusterRuntime.attachments().get(DROP_OUTS)).addAndGet(gone);
      }
      clusterRuntime.attachments().put(ALIVE, new LinkedHashSet<>(members));
    }
    return members;
  }
}
