package weblogic.management.rest.lib.bean.resources;

/**
 * The description of a member of a hand-written collection ("{name}").
 */
public abstract class CustomCollectionChildResourceMetaData extends ItemResourceMetaData {

  protected CustomCollectionChildResourceMetaData() {
  }

  @Override
  public String path() throws Exception {
    String p = super.path();
    // An explicit path wins. Otherwise the member is addressed by its name, so findChild matches
    // it as the template child.
    return (p != null) ? p : "{name}";
  }
}
