/*
 * Exposes one bean operation as a resource that only POST runs. The overloads come from the bean's
 * type by this resource's path. invokeAction ranks the overloads by how well the body's keys fit,
 * converts the arguments, checks access, invokes, audits, and hands the result to actionResponse.
 * Async subclasses replace actionResponse. GET, PUT and DELETE answer 405, and OPTIONS gives the
 * metadata answer.
 */
package weblogic.management.rest.lib.bean.resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.ResponseBody;
import org.glassfish.admin.rest.model.RestJsonResponseBody;

import weblogic.management.rest.lib.bean.utils.AtzUtils;
import weblogic.management.rest.lib.bean.utils.BeanType;
import weblogic.management.rest.lib.bean.utils.BeanUtils;
import weblogic.management.rest.lib.bean.utils.ConfigAuditUtils;
import weblogic.management.rest.lib.bean.utils.InvocationContext;
import weblogic.management.rest.lib.bean.utils.InvokeUtils;
import weblogic.management.rest.lib.bean.utils.MethodType;
import weblogic.management.rest.lib.bean.utils.PathUtils;

/**
 * An operation of a bean (e.g. serverRuntime/.../shutdown). POST runs it with the arguments named
 * in the JSON body and answers {"return": <result>}; a returned bean is shown as its identity.
 * The context's bean is the bean the operation belongs to.
 */
public class BeanActionResource extends TreeResource {

  /**
   * BeanActionResourceMetaData describes the response with this same key.
   */
  public static final String PROP_RETURN = "return";

  /**
   * Cached overloads: set through setActions, or filled once from the bean's type on first use.
   */
  private List<MethodType> actions;

  public BeanActionResource() {
  }

  /**
   * Package-level setter that skips the lookup by bean type.
   */
  void setActions(List<MethodType> actions) {
    this.actions = actions;
  }

  /** The overloads of the operation. */
  protected List<MethodType> getActions() {
    // A bean with no known type gets an empty list, which invokeAction turns into 404.
    if (actions == null) {
      BeanType type = BeanType.getBeanTypeOf(invocationContext().bean());
      actions = (type != null) ? type.getActions(getPath()) : Collections.<MethodType>emptyList();
    }
    return actions;
  }

  @POST
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  public Response jaxrsPost(JSONObject args) throws Exception {
    // A missing body counts as {}, so an operation with no arguments can be posted without a body.
    return invokeAction((args != null) ? args : new JSONObject());
  }

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public Response jaxrsGet() throws Exception {
    // Always 405; since supportsGet is false and supportsPost is true, the Allow header reads
    // "POST, OPTIONS".
    return methodNotAllowed("GET");
  }

  @PUT
  @Produces(MediaType.APPLICATION_JSON)
  public Response jaxrsPut() throws Exception {
    // BaseResource's put() answers 405, because this class does not enable PUT.
    return put();
  }

  @DELETE
  @Produces(MediaType.APPLICATION_JSON)
  public Response jaxrsDelete() throws Exception {
    return delete();
  }

  @OPTIONS
  @Produces(MediaType.APPLICATION_JSON)
  public Response jaxrsOptions() throws Exception {
    return options();
  }

  @Override
  protected boolean supportsGet() throws Exception {
    return false;
  }

  @Override
  protected boolean supportsPost() throws Exception {
    return true;
  }

  /** An operation has no GET body. */
  @Override
  public RestJsonResponseBody getRB() throws Exception {
    return null;
  }

  /** Runs the overload the arguments fit, and answers with its result. */
  protected Response invokeAction(JSONObject args) throws Exception {
    InvocationContext ic = invocationContext();
    // A missing bean, or no overload with this name, gives 404 before any argument is read.
    if (ic.bean() == null || getActions().isEmpty()) {
      throw notFound(formatter().msgNotFound(String.valueOf(getPath())));
    }
    Object[] javaArgs = null;
    MethodType mt = null;
    String failure = null;
    // The first candidate whose arguments all convert is the one chosen. A conversion failure only
    // records its message and moves on, so the last failure's message is what a 400 reports.
    for (MethodType candidate : candidates(args)) {
      try {
        javaArgs = toJavaArgs(ic, candidate, args);
        mt = candidate;
        break;
      } catch (IllegalArgumentException e) {
        failure = e.getMessage();
      }
    }
    if (mt == null) {
      throw badRequest((failure != null) ? failure : beanFormatter().msgNoMatchingOperation(getPath()));
    }
    // The access check comes after the overload is chosen, because it needs mt, and before the
    // invocation, so a denied caller never runs the operation.
    AtzUtils.checkInvokeAccess(ic, mt);
    Object result;
    try {
      result = InvokeUtils.invoke(ic, mt.getMethod(), javaArgs);
      // Success is audited only after invoke returns; a failure is audited below along with its
      // exception.
      ConfigAuditUtils.auditInvoke(ic, mt.getMethodDescriptor(), javaArgs, null);
    } catch (WebApplicationException e) {
      // Passed on unchanged so its own status reaches the client, and it is not audited.
      throw e;
    } catch (Exception e) {
      ConfigAuditUtils.auditInvoke(ic, mt.getMethodDescriptor(), javaArgs, e);
      ResponseBody rb = responseBody();
      rb.addFailure(e);
      // Any other failure of the operation becomes 400 with the exception as a failure message.
      return badRequest(rb);
    }
    // Async subclasses override this hook to answer with a job instead.
    return actionResponse(mt, result);
  }

  /** The answer for an operation's result: 200 with {"return": result} (just {} for void). */
  protected Response actionResponse(MethodType mt, Object result) throws Exception {
    InvocationContext ic = invocationContext();
    RestJsonResponseBody rb = restJsonResponseBody(getLinksFilter(ic.query()));
    JSONObject entity = new JSONObject();
    // A void operation answers {} with no "return" key.
    if (mt.getReturnType() != void.class) {
      entity.put(PROP_RETURN, BeanUtils.toJson(ic, result));
    }
    rb.setEntity(entity);
    // The parent link points to the bean that owns the operation.
    rb.addParentResourceLink(PathUtils.getUri(ic));
    return ok(rb);
  }

  // the overloads worth trying, best first
  private List<MethodType> candidates(JSONObject args) {
    // Example: with names {a, b}, a body {a, b} is exact, a body {a} is partial, and a body {a, c}
    // is dropped. Without names, two parameters and two keys is exact, three parameters is
    // partial, and one parameter is dropped.
    Set<String> keys = keys(args);
    List<MethodType> exact = new ArrayList<MethodType>();
    List<MethodType> partial = new ArrayList<MethodType>();
    for (MethodType mt : getActions()) {
      String[] names = mt.getParameterNames();
      int count = mt.getParameterTypes().length;
      if (names != null) {
        Set<String> params = new HashSet<String>(Arrays.asList(names));
        if (params.equals(keys)) {
          exact.add(mt);
        } else if (params.containsAll(keys)) {
          partial.add(mt);
        }
      } else if (count == keys.size()) {
        exact.add(mt);
      } else if (count > keys.size()) {
        partial.add(mt);
      }
    }
    // Exact matches come first, then partial ones; within each list the order of getActions is
    // kept.
    exact.addAll(partial);
    return exact;
  }

  /**
   * The Java arguments: by parameter name where the interface has names, else in the order of
   * the body's properties. A missing argument is null.
   */
  private Object[] toJavaArgs(InvocationContext ic, MethodType mt, JSONObject args) throws Exception {
    Class<?>[] types = mt.getParameterTypes();
    String[] names = mt.getParameterNames();
    List<String> keys = new ArrayList<String>(keys(args));
    Object[] javaArgs = new Object[types.length];
    for (int i = 0; i < types.length; i++) {
      // Without parameter names, argument i takes the i-th key in the order args.keys() gave them.
      // Keys past the end leave the argument null.
      String key = (names != null) ? names[i] : (i < keys.size() ? keys.get(i) : null);
      Object json = (key != null) ? args.opt(key) : null;
      // A primitive parameter cannot take null, so a missing value rejects this candidate and
      // invokeAction tries the next one.
      if (InvokeUtils.isNull(json) && types[i].isPrimitive()) {
        throw new IllegalArgumentException(beanFormatter().msgMissingArgument(mt.getName(),
            (key != null) ? key : String.valueOf(i)));
      }
      try {
        javaArgs[i] = InvokeUtils.toJava(ic, types[i], json);
      } catch (IllegalArgumentException e) {
        // Wrapped again so the message names the key, or the index when there is no key, together
        // with the raw value.
        throw new IllegalArgumentException(beanFormatter().msgInvalidPropertyValue(
            (key != null) ? key : String.valueOf(i), String.valueOf(json)));
      }
    }
    return javaArgs;
  }

  private static Set<String> keys(JSONObject args) {
    // A LinkedHashSet keeps the key order, which toJavaArgs relies on for positional arguments.
    Set<String> keys = new java.util.LinkedHashSet<String>();
    for (Iterator<?> i = args.keys(); i.hasNext();) {
      keys.add((String) i.next());
    }
    return keys;
  }
}
