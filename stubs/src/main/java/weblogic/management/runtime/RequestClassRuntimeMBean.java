// Stand-in for the host application server: RequestClassRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface RequestClassRuntimeMBean extends RuntimeMBean {
}
