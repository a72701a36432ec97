/*
 * Metadata for the change-manager action served at "activate".
 */
package weblogic.management.rest.bean.resources.custom;

public class ActivateResourceMetaData extends
    ChangeManagerActionResourceMetaData {

  @Override
  public String path() {
    return "activate";
  }
}
