// Stand-in for the host application server: JVMRuntimeMBean, the figures of the server's JVM.
package weblogic.management.runtime;

public interface JVMRuntimeMBean extends RuntimeMBean {
  long getHeapSizeMax();

  /** Bytes of heap now committed. */
  long getHeapSizeCurrent();

  /** Bytes of the committed heap not in use. */
  long getHeapFreeCurrent();

  /** Per cent of the maximum heap not in use. */
  int getHeapFreePercent();

  /** Milliseconds since the JVM started. */
  long getUptime();

  String getJavaVersion();

  String getJavaVendor();

  String getJavaVMVendor();

  String getOSName();

  String getOSVersion();
}
