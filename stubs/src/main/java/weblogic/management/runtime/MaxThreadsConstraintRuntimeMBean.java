// Stand-in for the host application server: MaxThreadsConstraintRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface MaxThreadsConstraintRuntimeMBean extends RuntimeMBean {
}
