/*
 * Metadata for the version collection, built only through the static factory, which stores the
 * request and a partitioned flag. The collection's path is /management/weblogic, its GET has a
 * "current" link to the latest version, and its only child is VersionResourceMetaData. The
 * description gets two extra arguments: the latest version name and a comma-separated list of all
 * the other version names.
 */
package weblogic.management.rest.bean.resources.custom;

import javax.servlet.http.HttpServletRequest;

import org.glassfish.admin.rest.model.MethodInfo;

import weblogic.management.rest.bean.utils.custom.VersionUtils;
import weblogic.management.rest.lib.bean.resources.CollectionResourceMetaData;
import weblogic.management.rest.lib.bean.resources.ResourceMetaData;

public class VersionsResourceMetaData extends CollectionResourceMetaData {
  /**
   * Set only by init through newResourceMetaData. An instance made any other way reports false.
   */
  private boolean partitioned;

  public static ResourceMetaData newResourceMetaData(HttpServletRequest request, boolean partitioned) throws Exception {
    VersionsResourceMetaData rmd = new VersionsResourceMetaData();
    rmd.init(request, partitioned);
    return rmd;
  }

  private void init(HttpServletRequest request, boolean partitioned) throws Exception {
    super.init(null, request);
    this.partitioned = partitioned;
  }

  /**
   * The latest name is left out of the list. For names v1, v2 and the latest, the loop yields "v1,
   * v2". When the latest is the only name, it yields an empty string.
   */
  protected Object[] defaultDescriptionArgs() throws Exception {
    String latestVersion = VersionUtils.LATEST_VERSION_NAME;
    StringBuilder sb = new StringBuilder();
    boolean first = true;
    for (String version : VersionUtils.getVersionNames()) {
      if (!latestVersion.equals(version)) {
        // The first flag keeps a separator from being written before the first name.
        if (!first) {
          sb.append(", ");
        } else {
          first = false;
        }
        sb.append(version);
      }
    }
    String deprecatedVersions = sb.toString();
    // The two new arguments come after the inherited ones, so their placeholder positions in the
    // description follow those of the base class.
    return appendArgs(super.defaultDescriptionArgs(), new Object[]{latestVersion, deprecatedVersions});
  }

  public boolean isPartitioned() throws Exception {
    return partitioned;
  }

  @Override
  public String path() throws Exception {
    return "/management/weblogic";
  }

  @Override
  public String entityClassName() throws Exception {
    return "weblogic.management.rest.bean.model.Version";
  }

  @Override
  protected void addGETLinks(MethodInfo m) throws Exception {
    // The link is named "current" but points at the LATEST_VERSION_NAME child, the same target
    // VersionsResource.get uses.
    addChildLink(m, "current", VersionUtils.LATEST_VERSION_NAME, null).setLinkToUri(false);
  }

  @Override
  protected void createChildren() throws Exception {
    initAndAddChild(new VersionResourceMetaData());
  }
}
