package weblogic.management.rest.lib.bean.resources;

/**
 * The description of a hand-written single resource.
 */
public abstract class CustomSingletonChildResourceMetaData extends ItemResourceMetaData {

  /**
   * Unlike a collection member, no "{name}" template is defaulted; path() stays the default path.
   */
  protected CustomSingletonChildResourceMetaData() {
  }
}
