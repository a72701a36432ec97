// Stand-in for the host application server: SessionHelper, with the members this project calls.
package weblogic.deploy.api.tools;

import java.io.File;
import weblogic.deploy.api.model.WebLogicDeployableObject;
import weblogic.deploy.api.spi.WebLogicDeploymentManager;

public class SessionHelper {
  public void close() {
    throw new UnsupportedOperationException();
  }

  public void enableLibraryMerge() {
    throw new UnsupportedOperationException();
  }

  public WebLogicDeployableObject getDeployableObject() {
    throw new UnsupportedOperationException();
  }

  public static WebLogicDeploymentManager getDisconnectedDeploymentManager() {
    throw new UnsupportedOperationException();
  }

  public static SessionHelper getInstance(WebLogicDeploymentManager webLogicDeploymentManager) {
    throw new UnsupportedOperationException();
  }

  public ModuleInfo getModuleInfo() {
    throw new UnsupportedOperationException();
  }

  public void initializeConfiguration() {
    throw new UnsupportedOperationException();
  }

  public void savePlan() {
    throw new UnsupportedOperationException();
  }

  public void setApplication(File file) {
    throw new UnsupportedOperationException();
  }

  public void setApplicationRoot(File file) {
    throw new UnsupportedOperationException();
  }

  public void setPlan(File file) {
    throw new UnsupportedOperationException();
  }
}
