// Stand-in for the host application server: ServerLifeCycleRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface ServerLifeCycleRuntimeMBean extends RuntimeMBean {
  ServerLifeCycleTaskRuntimeMBean forceShutdown();

  String getState();

  ServerLifeCycleTaskRuntimeMBean[] getTasks();

  ServerLifeCycleTaskRuntimeMBean resume();

  ServerLifeCycleTaskRuntimeMBean shutdown(int iValue, boolean bValue);

  ServerLifeCycleTaskRuntimeMBean start();

  ServerLifeCycleTaskRuntimeMBean suspend();
}
