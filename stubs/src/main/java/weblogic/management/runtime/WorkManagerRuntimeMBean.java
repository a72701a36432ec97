// Stand-in for the host application server: WorkManagerRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface WorkManagerRuntimeMBean extends RuntimeMBean {
  MaxThreadsConstraintRuntimeMBean getMaxThreadsConstraintRuntime();

  MinThreadsConstraintRuntimeMBean getMinThreadsConstraintRuntime();

  RequestClassRuntimeMBean getRequestClassRuntime();
}
