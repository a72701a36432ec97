/*
 * Change manager action metadata that exposes this action under the startEdit path.
 */
package weblogic.management.rest.bean.resources.custom;

public class StartEditResourceMetaData extends ChangeManagerActionResourceMetaData {

  @Override
  public String path() { return "startEdit"; }
}
