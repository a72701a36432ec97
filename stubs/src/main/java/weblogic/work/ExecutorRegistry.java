// Stand-in for the host application server: the executors that do this server's work. The stand-in's
// work managers register their ThreadPoolExecutors here; the server's ThreadPoolRuntimeMBean reads
// queue length, pool sizes and completed work from them.
package weblogic.work;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

public final class ExecutorRegistry {
  private static final Map<String, ThreadPoolExecutor> EXECUTORS = new ConcurrentHashMap<>();

  private ExecutorRegistry() {
  }

  public static void register(String name, ThreadPoolExecutor executor) {
    EXECUTORS.put(name, executor);
  }

  public static Collection<ThreadPoolExecutor> executors() {
    return new ArrayList<>(EXECUTORS.values());
  }

  /** Work waiting in the queues of all registered executors. */
  public static int queueLength() {
    int n = 0;
    for (ThreadPoolExecutor e : executors()) {
      n += e.getQueue().size();
    }
    return n;
  }

  /** Work completed by all registered executors. */
  public static long completedCount() {
    long n = 0;
    for (ThreadPoolExecutor e : executors()) {
      n += e.getCompletedTaskCount();
    }
    return n;
  }

  /** Threads of the registered executors not running work now. */
  public static int idleThreads() {
    int n = 0;
    for (ThreadPoolExecutor e : executors()) {
      n += Math.max(0, e.getPoolSize() - e.getActiveCount());
    }
    return n;
  }
}
