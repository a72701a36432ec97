// Stand-in for the host application server: one piece of work scheduled on an ExecutorWorkManager, with
// its commonj status (WorkEvent.WORK_ACCEPTED, WORK_STARTED, WORK_COMPLETED or WORK_REJECTED). It
// carries the scheduling thread's identity (weblogic.security.internal.CurrentUser: the signed-in user and
// the request's Authorization header) and context class loader to the worker thread and puts the
// worker's own back when the work ends.
package weblogic.work;

import java.util.concurrent.atomic.AtomicLong;

import commonj.work.Work;
import commonj.work.WorkEvent;
import commonj.work.WorkException;
import commonj.work.WorkItem;
import commonj.work.WorkListener;

import weblogic.security.internal.CurrentUser;

public final class ExecutorWorkItem implements WorkItem, Runnable {
  private static final AtomicLong SEQUENCE = new AtomicLong();

  private final ExecutorWorkManager manager;
  private final Work work;
  private final WorkListener listener;
  private final long sequence = SEQUENCE.incrementAndGet();
  private final ClassLoader contextClassLoader;
  private final CurrentUser.Identity identity;
  private volatile int status;
  private volatile Throwable failure;

  ExecutorWorkItem(ExecutorWorkManager manager, Work work, WorkListener listener) {
    this.manager = manager;
    this.work = work;
    this.listener = listener;
    this.contextClassLoader = Thread.currentThread().getContextClassLoader();
    this.identity = CurrentUser.capture();
  }

  // ---------------------------------------------------------------- commonj.work.WorkItem

  /** The work once it has completed, else null. */
  @Override
  public Work getResult() {
    return status == WorkEvent.WORK_COMPLETED ? work : null;
  }

  @Override
  public int getStatus() {
    return status;
  }

  /** Earlier scheduled work comes first. */
  @Override
  public int compareTo(Object o) {
    if (!(o instanceof ExecutorWorkItem)) {
      throw new ClassCastException("Not a work item of this server: " + o);
    }
    return Long.compare(sequence, ((ExecutorWorkItem) o).sequence);
  }

  // ---------------------------------------------------------------- more

  /** Completed or rejected. */
  public boolean isDone() {
    int s = status;
    return s == WorkEvent.WORK_COMPLETED || s == WorkEvent.WORK_REJECTED;
  }

  // ---------------------------------------------------------------- life cycle

  void accepted() {
    status = WorkEvent.WORK_ACCEPTED;
    tell(WorkEvent.WORK_ACCEPTED);
  }

  void rejected(Throwable why) {
    failure = why;
    finish(WorkEvent.WORK_REJECTED);
  }

  @Override
  public void run() {
    Thread thread = Thread.currentThread();
    ClassLoader own = thread.getContextClassLoader();
    CurrentUser.Identity ownIdentity = CurrentUser.restore(identity);
    try {
      thread.setContextClassLoader(contextClassLoader);
      status = WorkEvent.WORK_STARTED;
      tell(WorkEvent.WORK_STARTED);
      work.run();
    } catch (RuntimeException e) {
      failure = e;
    } catch (Error e) {
      failure = e;
      throw e;
    } finally {
      finish(WorkEvent.WORK_COMPLETED);
      thread.setContextClassLoader(own);
      CurrentUser.restore(ownIdentity);
    }
  }

  private void finish(int finalStatus) {
    synchronized (ExecutorWorkManager.DONE_MONITOR) {
      status = finalStatus;
      ExecutorWorkManager.DONE_MONITOR.notifyAll();
    }
    tell(finalStatus);
  }

  private void tell(int type) {
    if (listener == null) {
      return;
    }
    WorkEvent event = new Event(type, this, failure == null ? null
        : failure instanceof WorkException ? (WorkException) failure : new WorkException(failure.toString(), failure));
    try {
      switch (type) {
        case WorkEvent.WORK_ACCEPTED:
          listener.workAccepted(event);
          break;
        case WorkEvent.WORK_STARTED:
          listener.workStarted(event);
          break;
        case WorkEvent.WORK_COMPLETED:
          listener.workCompleted(event);
          break;
        default:
          listener.workRejected(event);
          break;
      }
    } catch (RuntimeException e) {
      // a failing listener does not change the work's outcome
    }
  }

  @Override
  public String toString() {
    return "WorkItem[" + sequence + " on " + manager.getName() + ", status " + status + ", " + work + "]";
  }

  private static final class Event implements WorkEvent {
    private final int type;
    private final WorkItem item;
    private final WorkException exception;

    Event(int type, WorkItem item, WorkException exception) {
      this.type = type;
      this.item = item;
      this.exception = exception;
    }

    @Override
    public int getType() {
      return type;
    }

    @Override
    public WorkItem getWorkItem() {
      return item;
    }

    @Override
    public WorkException getException() {
      return exception;
    }
  }
}
