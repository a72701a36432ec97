// Stand-in for the host application server: ConfigurationManagerMBean, with the members this project calls.
package weblogic.management.mbeanservers.edit;

import weblogic.descriptor.DescriptorBean;

public interface ConfigurationManagerMBean {
  ActivationTaskMBean activate(long lValue);

  void cancelEdit();

  String getCurrentEditor();

  boolean haveUnactivatedChanges();

  boolean isCurrentEditorExclusive();

  boolean isCurrentEditorExpired();

  boolean isEditor();

  void removeReferencesToBean(DescriptorBean descriptorBean);

  ActivationTaskMBean resolve(boolean bValue, long lValue);

  void save();

  void startEdit(int iValue1, int iValue2);

  void startEdit(int iValue1, int iValue2, boolean bValue);

  void stopEdit();

  void undoUnactivatedChanges();
}
