// Stand-in for the host application server: a named commonj work manager of one application module,
// over a ThreadPoolExecutor. Its pool keeps at least the min-threads constraint's threads and grows,
// up to a cap, while every thread is busy, so that work waiting for other work of the same manager
// does not starve. Each executor is registered in ExecutorRegistry (the server's thread-pool figures
// include it). Work runs with the scheduling thread's context (see ExecutorWorkItem); daemon work
// (Work.isDaemon()) gets a thread of its own.
package weblogic.work;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import commonj.work.Work;
import commonj.work.WorkItem;
import commonj.work.WorkListener;
import commonj.work.WorkManager;

import weblogic.work.j2ee.J2EEWorkManager;

public final class ExecutorWorkManager implements J2EEWorkManager {
  /** The most threads a work manager's pool grows to (more when the min-threads constraint is higher). */
  public static final int MAX_THREADS = 256;

  /** How long a thread above the min-threads constraint stays idle before it ends. */
  private static final long KEEP_ALIVE_SECONDS = 60;

  private static final Map<String, ExecutorWorkManager> MANAGERS = new ConcurrentHashMap<>();

  /** Told whenever a work item of any manager finishes (waitForAny, waitForAll wait on it). */
  static final Object DONE_MONITOR = new Object();

  private final String applicationName;
  private final String moduleName;
  private final String name;
  private final String key;
  private final GrowingQueue queue = new GrowingQueue();
  private final ThreadPoolExecutor executor;
  private final AtomicInteger daemonThreads = new AtomicInteger();

  /** The work manager named name of the module of the application, made on first use. */
  public static ExecutorWorkManager get(String applicationName, String moduleName, String name) {
    if (name == null || name.trim().isEmpty()) {
      throw new IllegalArgumentException("A work manager needs a name");
    }
    String key = keyOf(applicationName, moduleName, name);
    return MANAGERS.computeIfAbsent(key, k -> new ExecutorWorkManager(applicationName, moduleName, name, k));
  }

  private static String keyOf(String applicationName, String moduleName, String name) {
    return (applicationName == null ? "" : applicationName) + "/" + (moduleName == null ? "" : moduleName) + "/"
        + name;
  }

  private ExecutorWorkManager(String applicationName, String moduleName, String name, String key) {
    this.applicationName = applicationName;
    this.moduleName = moduleName;
    this.name = name;
    this.key = key;
    this.executor = new ThreadPoolExecutor(0, MAX_THREADS, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, queue,
        new NamedThreadFactory("WorkManager[" + key + "]"), new RejectedExecutionHandler() {
          @Override
          public void rejectedExecution(Runnable r, ThreadPoolExecutor pool) {
            // at the thread cap: the work waits in the queue for a free thread
            if (pool.isShutdown() || !queue.force(r)) {
              throw new RejectedExecutionException("Work manager " + ExecutorWorkManager.this.key + " is shut down");
            }
          }
        });
    queue.pool = executor;
    ExecutorRegistry.register(key, executor);
  }

  // ---------------------------------------------------------------- J2EEWorkManager

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getApplicationName() {
    return applicationName;
  }

  @Override
  public String getModuleName() {
    return moduleName;
  }

  // ---------------------------------------------------------------- commonj.work.WorkManager

  @Override
  public WorkItem schedule(Work work) throws IllegalArgumentException {
    return schedule(work, null);
  }

  @Override
  public WorkItem schedule(Work work, WorkListener listener) throws IllegalArgumentException {
    if (work == null) {
      throw new IllegalArgumentException("No work to schedule");
    }
    ExecutorWorkItem item = new ExecutorWorkItem(this, work, listener);
    item.accepted();
    try {
      if (work.isDaemon()) {
        Thread t = new Thread(item, "WorkManager[" + key + "] daemon " + daemonThreads.incrementAndGet());
        t.setDaemon(true);
        t.start();
      } else {
        executor.execute(item);
      }
    } catch (RejectedExecutionException | OutOfMemoryError e) {
      item.rejected(e);
    }
    return item;
  }

  /**
   * Waits until every item has finished (completed or rejected) or the timeout passes;
   * WorkManager.IMMEDIATE only checks, WorkManager.INDEFINITE waits without limit.
   *
   * @return true when every item has finished
   */
  @Override
  public boolean waitForAll(Collection workItems, long timeout) throws InterruptedException, IllegalArgumentException {
    Collection<ExecutorWorkItem> items = items(workItems, timeout);
    long deadline = deadline(timeout);
    synchronized (DONE_MONITOR) {
      while (true) {
        boolean all = true;
        for (ExecutorWorkItem item : items) {
          if (!item.isDone()) {
            all = false;
            break;
          }
        }
        if (all) {
          return true;
        }
        if (!await(deadline)) {
          return false;
        }
      }
    }
  }

  /**
   * Waits until at least one item has finished or the timeout passes (WorkManager.IMMEDIATE only
   * checks, WorkManager.INDEFINITE waits without limit).
   *
   * @return the finished items (empty when none finished in time)
   */
  @Override
  public Collection waitForAny(Collection workItems, long timeout) throws InterruptedException, IllegalArgumentException {
    Collection<ExecutorWorkItem> items = items(workItems, timeout);
    long deadline = deadline(timeout);
    synchronized (DONE_MONITOR) {
      while (true) {
        Collection<WorkItem> done = new ArrayList<>();
        for (ExecutorWorkItem item : items) {
          if (item.isDone()) {
            done.add(item);
          }
        }
        if (!done.isEmpty() || items.isEmpty()) {
          return done;
        }
        if (!await(deadline)) {
          return done;
        }
      }
    }
  }

  private static Collection<ExecutorWorkItem> items(Collection<?> workItems, long timeout) {
    if (workItems == null) {
      throw new IllegalArgumentException("No work items to wait for");
    }
    if (timeout < 0) {
      throw new IllegalArgumentException("Negative timeout: " + timeout);
    }
    Collection<ExecutorWorkItem> items = new ArrayList<>();
    for (Object o : workItems) {
      if (!(o instanceof ExecutorWorkItem)) {
        throw new IllegalArgumentException("Not a work item of this server: " + o);
      }
      items.add((ExecutorWorkItem) o);
    }
    return items;
  }

  private static long deadline(long timeout) {
    if (timeout == WorkManager.INDEFINITE) {
      return Long.MAX_VALUE;
    }
    long now = System.currentTimeMillis();
    return Long.MAX_VALUE - now < timeout ? Long.MAX_VALUE : now + timeout;
  }

  /** Waits on DONE_MONITOR (held) until told or the deadline; false when the deadline has passed. */
  private static boolean await(long deadline) throws InterruptedException {
    if (deadline == Long.MAX_VALUE) {
      DONE_MONITOR.wait();
      return true;
    }
    long left = deadline - System.currentTimeMillis();
    if (left <= 0) {
      return false;
    }
    DONE_MONITOR.wait(left);
    return true;
  }

  // ---------------------------------------------------------------- threads

  /** The min-threads constraint: the pool keeps at least this many threads. */
  public int getMinThreads() {
    return executor.getCorePoolSize();
  }

  /** Sets the min-threads constraint (the pool's core size); the cap grows with it when needed. */
  public void setMinThreads(int minThreads) {
    if (minThreads < 0) {
      throw new IllegalArgumentException("Negative min-threads constraint: " + minThreads);
    }
    synchronized (executor) {
      int max = Math.max(MAX_THREADS, minThreads);
      if (max > executor.getMaximumPoolSize()) {
        executor.setMaximumPoolSize(max);
        executor.setCorePoolSize(minThreads);
      } else {
        executor.setCorePoolSize(minThreads);
        executor.setMaximumPoolSize(max);
      }
    }
  }

  @Override
  public String toString() {
    return "WorkManager[" + key + ", min threads " + getMinThreads() + ", threads " + executor.getPoolSize() + "]";
  }

  /**
   * A queue that turns work away (so the pool adds a thread) while no thread is idle and the pool is
   * below its cap; at the cap the rejection handler queues the work.
   */
  private static final class GrowingQueue extends LinkedBlockingQueue<Runnable> {
    private static final long serialVersionUID = 1L;
    private transient volatile ThreadPoolExecutor pool;

    @Override
    public boolean offer(Runnable r) {
      ThreadPoolExecutor p = pool;
      if (p != null) {
        int size = p.getPoolSize();
        int idle = size - p.getActiveCount();
        if (idle <= size() && size < p.getMaximumPoolSize()) {
          return false;
        }
      }
      return super.offer(r);
    }

    boolean force(Runnable r) {
      return super.offer(r);
    }
  }

  private static final class NamedThreadFactory implements ThreadFactory {
    private final String prefix;
    private final AtomicInteger count = new AtomicInteger();

    NamedThreadFactory(String prefix) {
      this.prefix = prefix;
    }

    @Override
    public Thread newThread(Runnable r) {
      Thread t = new Thread(r, prefix + " thread " + count.incrementAndGet());
      t.setDaemon(true);
      return t;
    }
  }
}
