// Stand-in for the host application server: MinThreadsConstraintRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface MinThreadsConstraintRuntimeMBean extends RuntimeMBean {
}
