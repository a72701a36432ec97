// Stand-in for the host application server: WebLogicDeployableObject, the JSR-88 DeployableObject
// of an inspected deployable unit (an archive, an exploded directory, a module inside an EAR, or a
// JDBC/JMS module file). For an EAR it is also a J2eeApplicationObject giving its modules.
package weblogic.deploy.api.model;

import javax.enterprise.deploy.model.DDBeanRoot;
import javax.enterprise.deploy.model.DeployableObject;

public interface WebLogicDeployableObject extends DeployableObject {
  /**
   * The module's standard descriptor (application.xml, web.xml, ejb-jar.xml, ra.xml,
   * application-client.xml; the descriptor file itself for a JDBC/JMS module), or null when the
   * module has none.
   */
  DDBeanRoot getDDBeanRoot();

  /**
   * The descriptor at this path inside the module (e.g. "META-INF/weblogic-application.xml", or the
   * path of a JDBC module named in it), parsed once per session; null when there is no such file.
   * A malformed file gives an IllegalArgumentException.
   */
  DDBeanRoot getDDBeanRoot(String name);

  /** The module URI inside its EAR (e.g. "web.war"), or the file name of a top-level unit. */
  String getUri();

  /** Whether the unit is an exploded directory (false for archives and descriptor files). */
  boolean isExploded();
}
