// Stand-in for the outside library org.glassfish.admin.rest: base class of the JAX-RS resources (context, URIs, bodies, responses).
package org.glassfish.admin.rest.composite;

import java.lang.reflect.Constructor;
import java.net.URI;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.PathSegment;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.ResponseBody;
import org.glassfish.admin.rest.model.RestCollectionResponseBody;
import org.glassfish.admin.rest.model.RestJsonResponseBody;
import org.glassfish.admin.rest.model.RestModelResponseBody;
import org.glassfish.admin.rest.utils.ExceptionUtil;
import org.glassfish.admin.rest.utils.JsonFilter;
import org.glassfish.admin.rest.utils.MessageUtil;
import org.glassfish.admin.rest.utils.PropertyException;
import org.glassfish.admin.rest.utils.PropertyExceptions;
import org.glassfish.admin.rest.utils.RestTextFormatter;

/**
 * Base of the REST resources. Jersey injects the request context into root resources; a
 * sub-resource made with getSubResource(..) gets it from its parent through copyContext(..).
 *
 * Every Response built here has the ResponseBody object itself as entity (written as JSON by
 * ResponseBodyWriter); success messages have severity SUCCESS, error messages FAILURE.
 */
public abstract class CompositeResource {

  /** The request's URI information. */
  @Context
  protected UriInfo uriInfo;

  @Context
  private HttpServletRequest servletRequest;

  protected CompositeResource() {
  }

  // --- request context --------------------------------------------------------------------------

  public HttpServletRequest getRequest() {
    return servletRequest;
  }

  public UriInfo getUriInfo() {
    return uriInfo;
  }

  /** The locale the client asked for, or null when it named none. */
  public Locale getLocale() {
    return MessageUtil.getLocale(getRequest());
  }

  /** The formatter of the generic messages (not found, created, ...) in the request's locale. */
  protected RestTextFormatter formatter() {
    return MessageUtil.formatter(getRequest());
  }

  /** Copies the request context of other (the parent resource) into this resource. */
  protected void copyContext(CompositeResource other) {
    this.uriInfo = other.uriInfo;
    this.servletRequest = other.servletRequest;
  }

  /** A new instance of cls (no-arg constructor) holding this resource's request context. */
  public <T> T getSubResource(Class<T> cls) throws Exception {
    Constructor<T> constructor = cls.getDeclaredConstructor();
    if (!constructor.isAccessible()) {
      constructor.setAccessible(true);
    }
    T resource = constructor.newInstance();
    if (resource instanceof CompositeResource) {
      ((CompositeResource) resource).copyContext(this);
    }
    return resource;
  }

  // --- URIs -------------------------------------------------------------------------------------

  /** This request's absolute path followed by the segments. */
  protected URI getSubUri(String... segments) {
    UriBuilder builder = uriInfo.getAbsolutePathBuilder();
    if (segments != null) {
      for (String segment : segments) {
        builder.segment(segment);
      }
    }
    return builder.build();
  }

  /** This request's absolute path without its last segment. */
  protected URI getParentUri() {
    return removeSegments(1);
  }

  /** This request's absolute path without its last two segments (".../servers/id/x" gives ".../servers"). */
  protected URI getCollectionChildParentUri() {
    return removeSegments(2);
  }

  /**
   * The base URI of the application, the first keepSegments path segments of this request, then
   * the given segments.
   */
  protected URI getRelativeUri(int keepSegments, String... path) {
    UriBuilder builder = uriInfo.getBaseUriBuilder();
    List<PathSegment> segments = uriInfo.getPathSegments();
    for (int i = 0; i < keepSegments && i < segments.size(); i++) {
      builder.segment(segments.get(i).getPath());
    }
    if (path != null) {
      for (String segment : path) {
        builder.segment(segment);
      }
    }
    return builder.build();
  }

  private URI removeSegments(int count) {
    URI absolute = uriInfo.getAbsolutePath();
    String path = absolute.getRawPath();
    for (int i = 0; i < count; i++) {
      while (path.endsWith("/") && path.length() > 1) {
        path = path.substring(0, path.length() - 1);
      }
      int slash = path.lastIndexOf('/');
      path = (slash > 0) ? path.substring(0, slash) : "/";
    }
    return absolute.resolve(URI.create(path));
  }

  // --- response bodies --------------------------------------------------------------------------

  /** A new empty body for this request. */
  protected ResponseBody responseBody() {
    return new ResponseBody(getRequest());
  }

  protected <T extends RestModel> RestModelResponseBody<T> restModelResponseBody(Class<T> cls) {
    return new RestModelResponseBody<T>(getRequest());
  }

  /** restModelResponseBody(cls) with the entity set and, when parentUri is not null, a "parent" link. */
  protected <T extends RestModel> RestModelResponseBody<T> restModelResponseBody(Class<T> cls,
      URI parentUri, T entity) {
    RestModelResponseBody<T> rb = restModelResponseBody(cls);
    rb.setEntity(entity);
    if (parentUri != null) {
      rb.addParentResourceLink(parentUri);
    }
    return rb;
  }

  /** An empty collection body; relationship is the default relation of its items (may be null). */
  protected <T extends RestModel> RestCollectionResponseBody<T> restCollectionResponseBody(
      Class<T> cls, String relationship) {
    return new RestCollectionResponseBody<T>(getRequest(), uriInfo, relationship);
  }

  /** restCollectionResponseBody(cls, relationship) with a "parent" link when parentUri is not null. */
  protected <T extends RestModel> RestCollectionResponseBody<T> restCollectionResponseBody(
      Class<T> cls, String relationship, URI parentUri) {
    RestCollectionResponseBody<T> rb = restCollectionResponseBody(cls, relationship);
    if (parentUri != null) {
      rb.addParentResourceLink(parentUri);
    }
    return rb;
  }

  protected RestJsonResponseBody restJsonResponseBody() {
    return restJsonResponseBody(null);
  }

  /** A JSON body whose links are selected by linksFilter (null: all). */
  protected RestJsonResponseBody restJsonResponseBody(JsonFilter linksFilter) {
    return new RestJsonResponseBody(getRequest(), linksFilter);
  }

  // --- filters ----------------------------------------------------------------------------------

  /** A filter from the comma lists of the "fields" and "excludeFields" query parameters. */
  protected JsonFilter getFilter(String includeList, String excludeList) throws Exception {
    return new JsonFilter(getLocale(), includeList, excludeList);
  }

  /** As getFilter(includeList, excludeList), always keeping identityAttr (may be null). */
  protected JsonFilter getFilter(String includeList, String excludeList, String identityAttr)
      throws Exception {
    return new JsonFilter(getLocale(), includeList, excludeList, identityAttr);
  }

  // --- models -----------------------------------------------------------------------------------

  /**
   * The model of the JSON object (null for null). Not validated; a value that does not fit its
   * property is answered with 400.
   */
  protected <T extends RestModel> T getTypedModel(Class<T> cls, JSONObject json) throws Exception {
    try {
      return CompositeUtil.instance().unmarshallClass(getLocale(), cls, json);
    } catch (PropertyExceptions e) {
      throw ExceptionUtil.badRequest(e, false);
    }
  }

  /** The JSON of the model's set properties, Confidential ones included. */
  protected JSONObject getJsonModel(RestModel model) throws Exception {
    return CompositeUtil.instance().getJson(model, false);
  }

  protected <T extends RestModel> T newModel(Class<T> cls) {
    return CompositeUtil.instance().getModel(cls);
  }

  /**
   * The model of a request body, checked: a missing body, a value that does not fit its property
   * or a missing NotNull property is answered with 400 listing the fields.
   */
  protected <T extends RestModel> T validateModel(Class<T> cls, JSONObject json) throws Exception {
    if (json == null) {
      throw badRequest(formatter().msgMissingRequestBody());
    }
    T model = getTypedModel(cls, json);
    List<PropertyException> errors = CompositeUtil.instance().validate(getLocale(), model);
    if (!errors.isEmpty()) {
      PropertyExceptions pes = new PropertyExceptions();
      for (PropertyException pe : errors) {
        pes.add(pe);
      }
      throw ExceptionUtil.badRequest(pes, false);
    }
    return model;
  }

  // --- links ------------------------------------------------------------------------------------

  /** Adds a link named name (its relation) to the sub-resource name. */
  protected void addResourceLink(ResponseBody rb, String name) {
    rb.addResourceLink(name, getSubUri(name));
  }

  /** Adds an "action" link titled action to the sub-resource action. */
  protected void addActionResourceLink(ResponseBody rb, String action) {
    rb.addActionResourceLink(action, getSubUri(action));
  }

  // --- responses --------------------------------------------------------------------------------

  protected Response ok(ResponseBody rb) {
    return response(Status.OK, rb).build();
  }

  protected Response acted(String message) throws Exception {
    return acted(responseBody().addSuccess(message));
  }

  protected Response acted(ResponseBody rb) {
    return response(Status.OK, rb).build();
  }

  protected Response acted(ResponseBody rb, String message) {
    rb.addSuccess(message);
    return acted(rb);
  }

  /** 201 with a Location header. */
  protected Response created(ResponseBody rb, URI location) {
    return response(Status.CREATED, rb).location(location).build();
  }

  /** 201 for the new child name, at created(rb, name)'s location. */
  protected Response created(String name, String message) throws Exception {
    return created(responseBody().addSuccess(message), name);
  }

  /** 201 located at the sub-resource name; subclasses choose another URI for children. */
  protected Response created(ResponseBody rb, String name) throws Exception {
    return created(rb, getSubUri(name));
  }

  protected Response updated(String message) throws Exception {
    return response(Status.OK, responseBody().addSuccess(message)).build();
  }

  /** 202 with the message; with a Location header when newItemUri is not null. */
  protected Response accepted(ResponseBody rb, String message, URI newItemUri) {
    rb.addSuccess(message);
    Response.ResponseBuilder builder = response(Status.ACCEPTED, rb);
    if (newItemUri != null) {
      builder.location(newItemUri);
    }
    return builder.build();
  }

  /** A 400 with the message as failure, for the caller to throw. */
  protected WebApplicationException badRequest(String message) {
    return ExceptionUtil.newBadRequest(message);
  }

  protected Response badRequest(ResponseBody rb) {
    return response(Status.BAD_REQUEST, rb).build();
  }

  protected Response badRequest(ResponseBody rb, String message) {
    rb.addFailure(message);
    return badRequest(rb);
  }

  /** A 404 with the message as failure, for the caller to throw. */
  protected WebApplicationException notFound(String message) {
    return ExceptionUtil.notFound(message);
  }

  private static Response.ResponseBuilder response(Status status, ResponseBody rb) {
    return Response.status(status).entity(rb).type(MediaType.APPLICATION_JSON_TYPE);
  }
}
