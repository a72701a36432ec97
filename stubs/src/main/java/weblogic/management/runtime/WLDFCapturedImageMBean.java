// Stand-in for the host application server: WLDFCapturedImageMBean, with the members this project calls.
package weblogic.management.runtime;

public interface WLDFCapturedImageMBean extends RuntimeMBean {
}
