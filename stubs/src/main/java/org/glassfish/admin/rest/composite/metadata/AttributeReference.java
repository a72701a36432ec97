// Stand-in for the outside library org.glassfish.admin.rest: metadata annotation naming the bean attribute behind a property.
package org.glassfish.admin.rest.composite.metadata;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The bean attribute behind a RestModel property. An empty bean means the interface's
 * DefaultBeanReference; an empty attribute means the property's own name.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AttributeReference {
  String bean() default "";

  String attribute() default "";
}
