// Stand-in for the host application server: the JSR-88 J2eeApplicationObject of an EAR, holding
// the deployable objects of its modules by URI.
package weblogic.deploy.api.model.internal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.enterprise.deploy.model.DDBean;
import javax.enterprise.deploy.model.DDBeanRoot;
import javax.enterprise.deploy.model.DeployableObject;
import javax.enterprise.deploy.model.J2eeApplicationObject;
import javax.enterprise.deploy.model.XpathListener;
import javax.enterprise.deploy.shared.ModuleType;

import weblogic.deploy.api.model.WebLogicDeployableObject;

public class ApplicationObjectImpl extends DeployableObjectImpl implements J2eeApplicationObject {
  private final Map<String, WebLogicDeployableObject> modules = new LinkedHashMap<String, WebLogicDeployableObject>();

  public ApplicationObjectImpl(ArchiveSource source, String uri) {
    super(source, ModuleType.EAR, uri, null);
  }

  public void addModule(WebLogicDeployableObject module) {
    modules.put(module.getUri(), module);
  }

  @Override
  public DeployableObject getDeployableObject(String uri) {
    return modules.get(ArchiveSource.normalize(uri));
  }

  @Override
  public DeployableObject[] getDeployableObjects(ModuleType type) {
    List<DeployableObject> result = new ArrayList<DeployableObject>();
    for (WebLogicDeployableObject m : modules.values()) {
      if (type == null || m.getType().equals(type)) {
        result.add(m);
      }
    }
    return result.isEmpty() ? null : result.toArray(new DeployableObject[0]);
  }

  @Override
  public DeployableObject[] getDeployableObjects() {
    return getDeployableObjects(null);
  }

  @Override
  public String[] getModuleUris(ModuleType type) {
    List<String> result = new ArrayList<String>();
    for (WebLogicDeployableObject m : modules.values()) {
      if (type == null || m.getType().equals(type)) {
        result.add(m.getUri());
      }
    }
    return result.isEmpty() ? null : result.toArray(new String[0]);
  }

  @Override
  public String[] getModuleUris() {
    return getModuleUris(null);
  }

  @Override
  public DDBean[] getChildBean(ModuleType type, String xpath) {
    List<DDBean> result = new ArrayList<DDBean>();
    for (WebLogicDeployableObject m : modules.values()) {
      if (m.getType().equals(type)) {
        DDBean[] beans = m.getChildBean(xpath);
        if (beans != null) {
          for (DDBean b : beans) {
            result.add(b);
          }
        }
      }
    }
    return result.isEmpty() ? null : result.toArray(new DDBean[0]);
  }

  @Override
  public String[] getText(ModuleType type, String xpath) {
    List<String> result = new ArrayList<String>();
    for (WebLogicDeployableObject m : modules.values()) {
      if (m.getType().equals(type)) {
        String[] texts = m.getText(xpath);
        if (texts != null) {
          for (String t : texts) {
            result.add(t);
          }
        }
      }
    }
    return result.isEmpty() ? null : result.toArray(new String[0]);
  }

  @Override
  public void addXpathListener(ModuleType type, String xpath, XpathListener listener) {
    for (WebLogicDeployableObject m : modules.values()) {
      DDBeanRoot root = m.getType().equals(type) ? m.getDDBeanRoot() : null;
      if (root != null) {
        root.addXpathListener(xpath, listener);
      }
    }
  }

  @Override
  public void removeXpathListener(ModuleType type, String xpath, XpathListener listener) {
    for (WebLogicDeployableObject m : modules.values()) {
      DDBeanRoot root = m.getType().equals(type) ? m.getDDBeanRoot() : null;
      if (root != null) {
        root.removeXpathListener(xpath, listener);
      }
    }
  }
}
