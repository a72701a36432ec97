/*
 * Pairs a resource class with the metadata class that describes it, in a holder that cannot change
 * and is created only through the static resourceDef factory, since the constructor is private.
 */
package weblogic.management.rest.lib.bean.utils;

/**
 * A resource class together with the metadata class that describes it.
 */
public class ResourceDef {

  private final Class<?> metaDataClass;
  private final Class<?> resourceClass;

  private ResourceDef(Class<?> metaDataClass, Class<?> resourceClass) {
    this.metaDataClass = metaDataClass;
    this.resourceClass = resourceClass;
  }

  public static ResourceDef resourceDef(Class<?> metaDataClass, Class<?> resourceClass) {
    return new ResourceDef(metaDataClass, resourceClass);
  }

  public Class<?> getMetaDataClass() {
    return metaDataClass;
  }

  public Class<?> getResourceClass() {
    return resourceClass;
  }

  @Override
  public String toString() {
    // Class.getName gives fully qualified names, e.g. ResourceDef[a.b.FooMeta, a.b.FooResource].
    return "ResourceDef[" + metaDataClass.getName() + ", " + resourceClass.getName() + "]";
  }
}
