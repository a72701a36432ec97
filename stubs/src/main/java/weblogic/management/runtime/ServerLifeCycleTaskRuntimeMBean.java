// Stand-in for the host application server: ServerLifeCycleTaskRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface ServerLifeCycleTaskRuntimeMBean extends RuntimeMBean {
  Exception getError();

  String getName();

  boolean isRunning();
}
