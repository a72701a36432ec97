// Stand-in for the host application server: ActivationTaskMBean, with the members this project calls.
package weblogic.management.mbeanservers.edit;

public interface ActivationTaskMBean {
  Exception getError();

  void waitForTaskCompletion();
}
