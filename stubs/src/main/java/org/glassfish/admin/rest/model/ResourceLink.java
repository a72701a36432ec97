// Stand-in for the outside library org.glassfish.admin.rest: a link (relation, optional title, URI) of a response body.
package org.glassfish.admin.rest.model;

import java.net.URI;

/** A hypermedia link of a response body. */
public class ResourceLink {

  private final String rel;
  private final String title;
  private final URI uri;

  public ResourceLink(String rel, URI uri) {
    this(rel, null, uri);
  }

  public ResourceLink(String rel, String title, URI uri) {
    this.rel = rel;
    this.title = title;
    this.uri = uri;
  }

  public String getRel() {
    return rel;
  }

  /** May be null. */
  public String getTitle() {
    return title;
  }

  public URI getUri() {
    return uri;
  }

  @Override
  public String toString() {
    return rel + (title != null ? " (" + title + ")" : "") + " " + uri;
  }
}
