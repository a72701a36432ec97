/*
 * Base class for the REST resources in this tree. It replaces the inherited response bodies with
 * legacy variants built from the current request, and it adds field filtering through the
 * __includeFields and __excludeFields names. It also turns a ConfigurationTransaction result into
 * a create, update or delete response. Subclasses use these helpers so that every resource builds
 * its bodies, filters and messages in the same way.
 */
package weblogic.management.rest.wls.resources;

import java.net.URI;

import javax.ws.rs.core.Response;

import org.glassfish.admin.rest.composite.CompositeResource;
import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.model.ResponseBody;
import org.glassfish.admin.rest.model.RestCollectionResponseBody;
import org.glassfish.admin.rest.model.RestModelResponseBody;
import org.glassfish.admin.rest.utils.JsonFilter;

import weblogic.management.rest.lib.utils.ConfigurationTransaction;
import weblogic.management.rest.wls.model.LegacyResponseBody;
import weblogic.management.rest.wls.model.LegacyRestCollectionResponseBody;
import weblogic.management.rest.wls.model.LegacyRestModelResponseBody;
import weblogic.management.rest.wls.utils.MessageUtils;
import weblogic.management.rest.wls.utils.WlsTextTextFormatter;

/**
 * BaseResource is the base class for most resource classes.
 */
public abstract class BaseResource extends CompositeResource {

  protected static final String INCLUDE = "__includeFields";
  protected static final String EXCLUDE = "__excludeFields";

  protected WlsTextTextFormatter wlsFormatter() {
    return MessageUtils.wlsFormatter(getRequest());
  }

  protected URI getVersionRelativeUri(String... path) {
    return getRelativeUri(2, path);
  }

  protected URI getChildItemUri(String name) {
    return getSubUri("id", name);
  }

  protected Response created(ResponseBody rb, String name) throws Exception {
    // The Location of the created item comes from getChildItemUri, so the new item's URI is built
    // from the "id" segment and the given name.
    return created(rb, getChildItemUri(name));
  }

  @Override
  protected <T extends RestModel> RestCollectionResponseBody<T> restCollectionResponseBody(
      Class<T> cls, String relationship) {
    // The cls argument is ignored. The legacy collection body needs only the request, the injected
    // uriInfo and the relationship name.
    return new LegacyRestCollectionResponseBody<T>(getRequest(), uriInfo, relationship);
  }

  @Override
  protected <T extends RestModel> RestModelResponseBody<T> restModelResponseBody(Class<T> cls) {
    return new LegacyRestModelResponseBody<T>(getRequest());
  }

  @Override
  protected ResponseBody responseBody() {
    return new LegacyResponseBody(getRequest());
  }

  @Override
  protected JsonFilter getFilter(String includeList, String excludeList) throws Exception {
    // Include __includeFields and  __excludeFields in the response body
    return new JsonFilter(getLocale(), includeList, excludeList, INCLUDE, EXCLUDE);
  }

  @Override
  protected JsonFilter getFilter(String includeList, String excludeList, String identityAttr)
      throws Exception {
    // Include __includeFields and  __excludeFields in the response body
    return new JsonFilter(getLocale(), includeList, excludeList, identityAttr, INCLUDE, EXCLUDE);
  }

  protected Response created(ConfigurationTransaction.Result result, String name) throws Exception {
    // There are three outcomes. Success returns a created response with a created message. A
    // failure with no exception is treated as a name that already exists and is thrown as a bad
    // request. A failure that carries an exception reports into a new response body, which is
    // returned as a bad request.
    if (result.succeeded()) {
      return created(name, formatter().msgCreated(name));
    } else if (result.getException() == null) {
      throw badRequest(formatter().msgAlreadyExists(name));
    } else {
      return badRequest(result.report(responseBody()));
    }
  }

  protected Response updated(ConfigurationTransaction.Result result, String name) throws Exception {
    // This has the same three-way split as created, except that a failure with no exception is
    // treated as a missing item and thrown as not found.
    if (result.succeeded()) {
      return updated(formatter().msgUpdated(name));
    } else if (result.getException() == null) {
      throw notFound(formatter().msgNotFound(name));
    } else {
      return badRequest(result.report(responseBody()));
    }
  }

  protected Response deleted(ConfigurationTransaction.Result result, String name) throws Exception {
    if (result.succeeded()) {
      // Success reuses the updated response and only swaps in the deleted message. A failure with
      // no exception is treated as not found, as in the update case.
      return updated(formatter().msgDeleted(name));
    } else if (result.getException() == null) {
      throw notFound(formatter().msgNotFound(name));
    } else {
      return badRequest(result.report(responseBody()));
    }
  }
}
