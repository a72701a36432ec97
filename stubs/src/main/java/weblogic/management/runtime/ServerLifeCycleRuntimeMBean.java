// Stand-in for the host application server: ServerLifeCycleRuntimeMBean, the life-cycle control of one
// configured server on the admin server (running or not). Each operation checks the server's state
// (IllegalStateException when it does not allow the operation) and returns the task that carries it out.
package weblogic.management.runtime;

public interface ServerLifeCycleRuntimeMBean extends RuntimeMBean {
  ServerLifeCycleTaskRuntimeMBean forceShutdown();

  String getState();

  ServerLifeCycleTaskRuntimeMBean[] getTasks();

  ServerLifeCycleTaskRuntimeMBean resume();

  ServerLifeCycleTaskRuntimeMBean shutdown(int iValue, boolean bValue);

  ServerLifeCycleTaskRuntimeMBean start();

  ServerLifeCycleTaskRuntimeMBean suspend();

  /** A graceful shutdown with the server's configured timeout and session handling. */
  ServerLifeCycleTaskRuntimeMBean shutdown();

  ServerLifeCycleTaskRuntimeMBean forceSuspend();
}
