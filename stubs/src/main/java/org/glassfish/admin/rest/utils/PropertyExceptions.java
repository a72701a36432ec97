// Stand-in for the outside library org.glassfish.admin.rest: a collection of property errors thrown together.
package org.glassfish.admin.rest.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Several PropertyExceptions gathered so that all property errors of one request are reported at
 * once.
 */
public class PropertyExceptions extends Exception {

  private static final long serialVersionUID = 1L;

  private final List<PropertyException> propertyExceptions = new ArrayList<PropertyException>();

  public PropertyExceptions() {
    super();
  }

  public void add(PropertyException pe) {
    propertyExceptions.add(pe);
  }

  public List<PropertyException> getPropertyExceptions() {
    return Collections.unmodifiableList(propertyExceptions);
  }

  @Override
  public String getMessage() {
    StringBuilder sb = new StringBuilder();
    for (PropertyException pe : propertyExceptions) {
      if (sb.length() > 0) {
        sb.append("; ");
      }
      sb.append(pe.getField()).append(": ").append(pe.getMessage());
    }
    return sb.toString();
  }
}
