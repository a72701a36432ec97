// Stand-in for the host application server: WLDFImageCreationTaskRuntimeMBean, one capture of a
// diagnostic image.
package weblogic.management.runtime;

public interface WLDFImageCreationTaskRuntimeMBean extends TaskRuntimeMBean {
  /** The name of the image file written (a name WLDFPartitionImageRuntimeMBean.findImageFile finds). */
  String getImageFileName();
}
