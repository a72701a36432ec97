/*
 * Metadata for the change manager action served at the path segment "safeResolve".
 */
package weblogic.management.rest.bean.resources.custom;

public class SafeResolveResourceMetaData extends ChangeManagerActionResourceMetaData {

  @Override
  public String path() {
    return "safeResolve";
  }

}
