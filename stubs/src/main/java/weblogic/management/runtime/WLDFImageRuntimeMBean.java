// Stand-in for the host application server: WLDFImageRuntimeMBean, diagnostic image capture of a server
// (it offers everything the partition variant does).
package weblogic.management.runtime;

public interface WLDFImageRuntimeMBean extends WLDFPartitionImageRuntimeMBean {
}
