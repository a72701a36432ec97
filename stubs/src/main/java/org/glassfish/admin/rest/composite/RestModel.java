// Stand-in for the outside library org.glassfish.admin.rest: base interface of the REST data models.
package org.glassfish.admin.rest.composite;

/**
 * A REST data model: an interface of JavaBean getter/setter pairs whose instances are made by
 * CompositeUtil. Instances remember which properties were set; only those are serialised.
 * (No method of this interface may start with "get" or "set": callers treat those as properties.)
 */
public interface RestModel {

  /** Marks every property as set, so serialisation lists all of them, unset ones as null/0. */
  void allFieldsSet();
}
