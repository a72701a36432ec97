// Stand-in for the outside library org.glassfish.admin.rest: metadata annotation naming the unit of a property.
package org.glassfish.admin.rest.composite.metadata;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The unit of a RestModel property value, e.g. "bytes", "percent" or "date". */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Units {
  String units();
}
