package weblogic.management.rest.common;

/**
 * Lifecycle state of a REST API version
 */
public class VersionLifecycle
{
  /**
   * Plain string constants, rendered as is in version listings.
   */
  public final static String ACTIVE = "active";
  public final static String DEPRECATED = "deprecated";
}
