// Stand-in for the host application server: WebLogicDeployableObject, with the members this project calls.
package weblogic.deploy.api.model;

import javax.enterprise.deploy.model.DDBeanRoot;

public interface WebLogicDeployableObject {
  DDBeanRoot getDDBeanRoot();

  DDBeanRoot getDDBeanRoot(String name);
}
