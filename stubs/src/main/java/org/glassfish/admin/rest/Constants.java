// Stand-in for the outside library org.glassfish.admin.rest: JSON key and media-type constants of the REST bodies.
package org.glassfish.admin.rest;

/**
 * Names shared by the response bodies. Project interfaces extend this one and add their own
 * (for example the legacy link property name "uri").
 */
public interface Constants {

  String MEDIA_TYPE_JSON = "application/json";

  String PROP_MESSAGES = "messages";
  String PROP_MESSAGE = "message";
  String PROP_SEVERITY = "severity";
  String PROP_FIELD = "field";

  String PROP_LINKS = "links";
  String PROP_REL = "rel";
  String PROP_LINK_URI = "href";
  String PROP_TITLE = "title";

  String PROP_ITEMS = "items";
  String PROP_ITEM = "item";

  String REL_SELF = "self";
  String REL_CANONICAL = "canonical";
  String REL_PARENT = "parent";
  String REL_ACTION = "action";
}
