// Stand-in for the host application server: the concrete DDBeanRoot handed out by the JSR-88
// tooling (see DDBeanRootImpl).
package weblogic.deploy.api.model.internal;

import javax.enterprise.deploy.model.DeployableObject;
import javax.enterprise.deploy.shared.ModuleType;

import org.w3c.dom.Document;

public final class XmlDDBeanRoot extends DDBeanRootImpl {
  public XmlDDBeanRoot(DeployableObject deployableObject, ModuleType type, String filename,
                       Document document, boolean external) {
    super(deployableObject, type, filename, document, external);
  }
}
