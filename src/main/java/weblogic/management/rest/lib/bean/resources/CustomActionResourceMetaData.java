package weblogic.management.rest.lib.bean.resources;

/**
 * The description of a hand-written action.
 */
public abstract class CustomActionResourceMetaData extends ActionResourceMetaData {

  protected CustomActionResourceMetaData() {
  }

  /** The parent's entity name with this action's path, e.g. "...ChangeManager.activate". */
  @Override
  public String className() throws Exception {
    ResourceMetaData parent = parent();
    String entity = (parent != null) ? parent.entityClassName() : null;
    // E.g. parent entity "X" and path "activate" give "X.activate"; without a parent entity the
    // class's own name is used.
    return (entity != null) ? entity + "." + path() : getClass().getName();
  }
}
