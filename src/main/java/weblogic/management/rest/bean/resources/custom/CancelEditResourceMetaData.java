/*
 * Metadata for the change-manager action served at "cancelEdit".
 */
package weblogic.management.rest.bean.resources.custom;

public class CancelEditResourceMetaData extends ChangeManagerActionResourceMetaData {

  @Override
  public String path() {
    return "cancelEdit";
  }
}
