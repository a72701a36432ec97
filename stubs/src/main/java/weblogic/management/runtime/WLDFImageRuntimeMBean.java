// Stand-in for the host application server: WLDFImageRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface WLDFImageRuntimeMBean extends RuntimeMBean {
}
