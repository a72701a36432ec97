// Stand-in for the outside library org.glassfish.admin.rest: logging of failures and building of error responses.
package org.glassfish.admin.rest.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.glassfish.admin.rest.model.ResponseBody;

/**
 * Error helpers. The error responses carry a ResponseBody entity with FAILURE messages, written as
 * JSON.
 */
public final class ExceptionUtil {

  private static final Logger LOGGER = Logger.getLogger("org.glassfish.admin.rest");

  private ExceptionUtil() {
  }

  /**
   * Logs a failed request: client errors (WebApplicationException below 500) at FINE, the rest at
   * WARNING. Never throws.
   */
  public static void log(HttpServletRequest request, Throwable t) {
    try {
      Level level = Level.WARNING;
      if (t instanceof WebApplicationException
          && ((WebApplicationException) t).getResponse().getStatus() < 500) {
        level = Level.FINE;
      }
      if (!LOGGER.isLoggable(level)) {
        return;
      }
      String where = "";
      if (request != null) {
        where = " " + request.getMethod() + " " + request.getRequestURI()
            + (request.getQueryString() != null ? "?" + request.getQueryString() : "")
            + (request.getRemoteUser() != null ? " (user " + request.getRemoteUser() + ")" : "");
      }
      LOGGER.log(level, "REST request failed:" + where, t);
    } catch (Throwable ignored) {
      // Logging must never make things worse, e.g. with a request that is already finished.
      return;
    }
  }

  /**
   * Throws a 400 WebApplicationException whose body holds the message as a failure. Declared with
   * a return type so that callers may also write "throw ExceptionUtil.badRequest(..)".
   */
  public static WebApplicationException badRequest(String message) {
    throw newBadRequest(message);
  }

  /** A 400 built from the throwable (logged at FINE); the caller throws it. */
  public static WebApplicationException badRequest(Throwable t) {
    return badRequest(t, true);
  }

  /**
   * A 400 built from the throwable's messages; the caller throws it. A WebApplicationException is
   * returned as it is (it already has its status and body). With log, the throwable is logged.
   */
  public static WebApplicationException badRequest(Throwable t, boolean log) {
    if (log) {
      LOGGER.log(Level.FINE, "Bad request", t);
    }
    if (t instanceof WebApplicationException) {
      return (WebApplicationException) t;
    }
    ResponseBody rb = new ResponseBody(false);
    rb.addFailure(t);
    return new WebApplicationException(t, errorResponse(Status.BAD_REQUEST, rb));
  }

  /** A 400 with the message as a failure, returned (not thrown). */
  public static WebApplicationException newBadRequest(String message) {
    return newException(Status.BAD_REQUEST, message);
  }

  /** A 404 with the message as a failure, returned (not thrown). */
  public static WebApplicationException notFound(String message) {
    return newException(Status.NOT_FOUND, message);
  }

  /** An exception of the given status with the message as a failure, returned (not thrown). */
  public static WebApplicationException newException(Status status, String message) {
    ResponseBody rb = new ResponseBody(false);
    rb.addFailure(message);
    return new WebApplicationException(message, errorResponse(status, rb));
  }

  /** A JSON response of the given status with rb as entity. */
  public static Response errorResponse(Status status, ResponseBody rb) {
    return Response.status(status).entity(rb).type(MediaType.APPLICATION_JSON_TYPE).build();
  }
}
