// Stand-in for the host application server: ResourceGroupMBean, a resource group of the domain or of a
// partition, targeted to servers or clusters and optionally based on a template.
package weblogic.management.configuration;

public interface ResourceGroupMBean extends ResourceGroupTemplateMBean {
  /** The template the group is based on, or null (a reference). */
  ResourceGroupTemplateMBean getResourceGroupTemplate();

  void setResourceGroupTemplate(ResourceGroupTemplateMBean template);

  TargetMBean[] getTargets();

  void setTargets(TargetMBean[] targets);
}
