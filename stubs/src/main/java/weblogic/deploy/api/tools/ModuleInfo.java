// Stand-in for the host application server: ModuleInfo, with the members this project calls.
package weblogic.deploy.api.tools;

import javax.enterprise.deploy.shared.ModuleType;

public class ModuleInfo {
  public String[] getDataSources() {
    throw new UnsupportedOperationException();
  }

  public ModuleInfo[] getSubModules() {
    throw new UnsupportedOperationException();
  }

  public ModuleType getType() {
    throw new UnsupportedOperationException();
  }

  public boolean hasDataSource() {
    throw new UnsupportedOperationException();
  }
}
