// Stand-in for the outside library org.glassfish.admin.rest: metadata annotation naming the bean type behind a model.
package org.glassfish.admin.rest.composite.metadata;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The bean interface whose attributes back the properties of a RestModel interface. */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DefaultBeanReference {
  String bean();
}
