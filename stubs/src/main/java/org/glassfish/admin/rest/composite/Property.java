// Stand-in for the outside library org.glassfish.admin.rest: a name/value pair model used in property lists.
package org.glassfish.admin.rest.composite;

/** A name/value pair; its JSON form is {"name": ..., "value": ...}. */
public interface Property extends RestModel {

  String getName();

  void setName(String name);

  String getValue();

  void setValue(String value);
}
