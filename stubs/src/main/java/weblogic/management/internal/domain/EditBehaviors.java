// Stand-in for the host application server: the beans of the edit side of the stand-in domain: the
// EditServiceMBean and ConfigurationManagerMBean service beans (each the root of a small tree of its
// own, with the fixed ObjectName they are registered under), both answered by the ChangeManager, and
// the domain runtime's edit session beans.
package weblogic.management.internal.domain;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import weblogic.management.internal.BeanBehavior;
import weblogic.management.internal.BeanBehaviors;
import weblogic.management.internal.BeanNode;
import weblogic.management.internal.BeanTree;
import weblogic.management.mbeanservers.edit.ConfigurationManagerMBean;
import weblogic.management.mbeanservers.edit.EditServiceMBean;
import weblogic.management.runtime.EditSessionConfigurationMBean;

final class EditBehaviors {
  private EditBehaviors() {
  }

  /** Registers the behaviours of the domain runtime's edit session beans. */
  static void register() {
    BeanBehaviors.register(EditSessionConfigurationMBean.class, new BeanBehavior() {
      @Override
      public void init(BeanNode node) {
        node.compute("MergeNeeded", n -> StandInDomain.get().getChangeManager().isMergeNeeded());
      }
    });
  }

  /** The ConfigurationManagerMBean bean: every call of its interface goes to the change manager. */
  static BeanNode configurationManager(ChangeManager changeManager) {
    BeanTree tree = new BeanTree("configurationManager", null);
    BeanNode node = tree.createRoot("ConfigurationManager", ConfigurationManagerMBean.class);
    node.setObjectName(objectName(ChangeManager.CONFIGURATION_MANAGER_OBJECT_NAME));
    node.compute("CurrentEditor", n -> changeManager.getCurrentEditor());
    node.compute("CurrentEditorExpired", n -> changeManager.isCurrentEditorExpired());
    node.compute("CurrentEditorExclusive", n -> changeManager.isCurrentEditorExclusive());
    node.compute("Editor", n -> changeManager.isEditor());
    node.addBehavior(new BeanBehavior() {
      @Override
      public Object invoke(BeanNode n, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() != ConfigurationManagerMBean.class) {
          return PASS;
        }
        Method target = ChangeManager.class.getMethod(method.getName(), method.getParameterTypes());
        try {
          return target.invoke(changeManager, args);
        } catch (InvocationTargetException e) {
          throw e.getCause();
        }
      }
    });
    return node;
  }

  /**
   * The EditServiceMBean bean: the pending configuration's domain (the edit tree's current root) and the
   * configuration manager. AppDeploymentConfigurationManager is a plain value left for the deployment
   * part of the stand-in to put or compute.
   */
  static BeanNode editService(ChangeManager changeManager, BeanNode configurationManager) {
    BeanTree tree = new BeanTree("editService", null);
    BeanNode node = tree.createRoot("EditService", EditServiceMBean.class);
    node.setObjectName(objectName(EditServiceMBean.OBJECT_NAME));
    // the domain is the edit tree's, not a contained child of the service
    node.removeChild("DomainConfiguration");
    node.compute("DomainConfiguration", n -> changeManager.getDomainBean());
    node.compute("ConfigurationManager", n -> configurationManager.getProxy());
    return node;
  }

  private static ObjectName objectName(String name) {
    try {
      return new ObjectName(name);
    } catch (MalformedObjectNameException e) {
      throw new IllegalStateException(name, e);
    }
  }
}
