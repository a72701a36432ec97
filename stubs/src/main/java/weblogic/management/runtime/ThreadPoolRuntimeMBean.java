// Stand-in for the host application server: ThreadPoolRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface ThreadPoolRuntimeMBean extends RuntimeMBean {
}
