/*
 * Proxies REST requests for one server's runtime tree to that server. Each JAX-RS method takes the
 * path segments that follow the first four, with the server name first. It builds a path from the
 * first two request segments, then serverRuntime, then the segments after the server name. It
 * swaps the scheme, host and port for the server's own URL from ServerUrlManager and sends the
 * request through RestInvoker with the raw query parameters. The remote response is copied back
 * with its links rewritten by ServerRuntimeLinkTransformer for that server. Only GET, OPTIONS and
 * a POST to the search path get a resiliency config, built from the management MBean's
 * delegated-request settings.
 */
package weblogic.management.rest.bean.resources.custom;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.PathSegment;
import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.utils.MultipartRequestMap;

import weblogic.management.configuration.RestfulManagementServicesMBean;
import weblogic.management.rest.bean.utils.custom.ServerRuntimeLinkTransformer;
import weblogic.management.rest.bean.utils.custom.ServerUrlManager;
import weblogic.management.rest.lib.bean.resources.AbstractCustomResource;
import weblogic.management.rest.lib.bean.utils.ResiliencyUtils;
import weblogic.management.rest.lib.bean.utils.RestInvoker;
import weblogic.management.rest.utils.WorkManagerUtils;

/**
 * This class is the JAX-RS resource for a single server's serverRuntime
 * tree.
 *
 * The serverName is one path segment, and the remaining segments are
 * the path within that server's serverRuntime tree.
 *
 * The JAX-RS methods will delegate to the server-specific ServerRuntime rest
 * resource using RestInvoker.
 **/
public class ServerRuntimeDelegateResource extends AbstractCustomResource {

  // Every further path segment is handled by this same resource
  @Path("{path}")
  @Override
  public Object getSubResource() throws Exception {
    return this;
  }

  @GET
  public Response jaxrsGet() throws Exception {
    // Reads are resilient: the delegated call gets the configured max wait and connect and read
    // timeouts.
    return invokeMethodJsonOnOneServerRuntime("GET", null, true);
  }

  @OPTIONS
  public Response jaxrsOptions() throws Exception {
    return invokeMethodJsonOnOneServerRuntime("OPTIONS", null, true);
  }

  @POST
  @Consumes(MediaType.APPLICATION_JSON)
  public Response jaxrsPost(JSONObject params) throws Exception {
    List<String> segments = getSegments();
    // Only a POST whose segments are exactly [serverName, search] is resilient; e.g. [s1, search]
    // is, [s1, foo, search] is not, and every other POST passes a null config.
    boolean resilient = (segments.size() == 2)
                        && segments.get(1).equals("search");
    return invokeMethodJsonOnOneServerRuntime("POST", params, resilient);
  }

  @POST
  @Consumes(MediaType.MULTIPART_FORM_DATA)
  public Response jaxrsPostMultipart() throws Exception {
    // A request routed here whose Content-Type is missing or not multipart/form-data is forwarded
    // as a JSON POST with no body.
    if (!isMultiPart()) return invokeMethodJsonOnOneServerRuntime("POST", null, false);
    return invokeMethodMultipartOnOneServerRuntime("POST");
  }

  @PUT
  @Consumes(MediaType.APPLICATION_JSON)
  public Response jaxrsPut(JSONObject params) throws Exception {
    return invokeMethodJsonOnOneServerRuntime("PUT", params, false);
  }

  @DELETE
  public Response jaxrsDelete() throws Exception {
    return invokeMethodJsonOnOneServerRuntime("DELETE", null, false);
  }

  private boolean isMultiPart() throws Exception {
    String contentType = getRequest().getHeader("Content-Type");
    if (contentType == null) return false;
    // MediaType.valueOf also parses parameters such as the boundary, while isCompatible compares
    // only type and subtype, so a boundary does not affect the match.
    return MediaType.MULTIPART_FORM_DATA_TYPE.isCompatible(MediaType.valueOf(contentType));
  }

  private Response invokeMethodJsonOnOneServerRuntime(String method, JSONObject params, boolean resilient) throws Exception {
    List<String> segments = getSegments();
    // The server URL is resolved before RestInvoker is called, so an unknown server ends in not
    // found and no request is sent.
    return copyResponse(segments,
      RestInvoker.methodJson(invocationContext(), method, getRequiredServerRuntimeUrl(segments),
                             params, getQueryParamsToForward(), true,
                             (resilient ?getDelegatedRequestResiliencyConfig() :null)));
  }

  private Response invokeMethodMultipartOnOneServerRuntime(String method) throws Exception {
    List<String> segments = getSegments();
    return copyResponse(segments,
      RestInvoker.methodMultipart(invocationContext(), method, getRequiredServerRuntimeUrl(segments),
                                  new MultipartRequestMap(getRequest()), getQueryParamsToForward(), true));
  }

  private Response copyResponse(List<String> segments, RestInvoker.ResponseWrapper rw) throws Exception {
    // The wrapper holds the remote response; it is closed here only when copying throws, so a
    // failed copy does not leave it open, and on success this method does not close it.
    boolean copied = false;
    try {
      Response r = RestInvoker.copyResponse(getRequest(), rw,
                     new ServerRuntimeLinkTransformer(invocationContext(),
                                                      getServerName(segments)));
      copied = true;
      return r;
    }
    finally {
      if (!copied) rw.close();
    }
  }

  private MultivaluedMap<String,String> getQueryParamsToForward() throws Exception {
    // Passing false asks JAX-RS for undecoded values, so each parameter is forwarded exactly as it
    // arrived.
    return invocationContext().uriInfo().getQueryParameters(false);
  }

  private String getRequiredServerRuntimeUrl(List<String> segments) throws Exception {
    String serverName = getServerName(segments);
    String url = getServerRuntimeUrl(serverName, segments);
    // A server name that ServerUrlManager does not know yields a not-found error naming that
    // server.
    if (url == null) throw notFound(formatter().msgNotFound(serverName));
    return url;
  }

  private String getServerRuntimeUrl(String serverName, List<String> segments) throws Exception {
    String serverUrl = ServerUrlManager.getServerUrl(serverName);
    if (serverUrl == null) return null;
    List<String> segs = new ArrayList<String>();
    segs.add(getRoot());
    segs.add(getVersion());
    segs.add(ServerRuntimeResourceMetaData.PATH);
    // Starting at index 1 skips the server name: segments [s1, foo, bar] add foo and bar after
    // serverRuntime.
    for(int i=1; segments != null && i <segments.size(); i++) segs. add(segments.get(i));
    URI uri = getUri(segs.toArray(new String[segs.size()]));
    return reHost(uri.toString(), serverUrl);
  }

  private String getRoot() throws Exception {
    return invocationContext().uriInfo().getPathSegments().get(0).getPath();
  }

  private String getVersion() throws Exception {
    return invocationContext().uriInfo().getPathSegments().get(1).getPath();
  }

  private String getServerName(List<String> segments) throws Exception {
    return segments.get(0);
  }


  // Segments start at the server name, e.g. [serverName, foo, bar];
  // the leading path segments of the url are left off.
  private List<String> getSegments() throws Exception {
    List<String> segments = new ArrayList<String>();
    List<PathSegment> pathSegments = invocationContext().uriInfo().getPathSegments();
    // The first four request path segments are dropped; e.g. [p0, p1, p2, p3, s1, foo] gives [s1,
    // foo].
    for(int i=4; i < pathSegments.size(); i++) {
      segments.add(pathSegments.get(i).getPath());
    }
    return segments;
  }


  // Replaces the scheme, host and port of the url with serverUrl, keeping
  // the path from the context root on.
  //
  // The urls of the servers are obtained from the ServerUrlManager.
  //
  private String reHost(String url, String serverUrl) throws Exception {
    String path = new URL(url).getPath();
    // The path is cut at the first occurrence of the context root and the server URL is put in
    // front; e.g. path /management/v1/serverRuntime/foo with server URL U gives
    // U/management/v1/serverRuntime/foo.
    int idx     = path.indexOf(getContextRoot());
    String restPath = path.substring(idx);
    return serverUrl + "/" + restPath;
  }

  private String getContextRoot() throws Exception {
    return "management";
  }

  // The requestMaxWaitMillis query param, if given, overrides the
  // configured max wait.
  private ResiliencyUtils.ResiliencyConfig getDelegatedRequestResiliencyConfig() {

    ResiliencyUtils.ResiliencyConfig rc = createResiliencyConfig();

    // The query parameter overrides the MBean value only when it parses as an int. -1 stands for
    // absent or unparsable, so an explicit -1 also keeps the configured wait.
    int maxWait = getRequestMaxWaitQueryParam();
    if (maxWait != -1) rc.maxWait(maxWait);

    return rc;
  }

  private ResiliencyUtils.ResiliencyConfig createResiliencyConfig() {

    ResiliencyUtils.ResiliencyConfig rc = new ResiliencyUtils.ResiliencyConfig();
    // Values are read from the MBean on every call, so configuration changes apply to the next
    // delegated request.
    RestfulManagementServicesMBean mbean =  WorkManagerUtils.getRestfulManagementServicesMBean();
    rc.maxWait(mbean.getDelegatedRequestMaxWaitMillis());
    rc.connectTimeout(mbean.getDelegatedRequestConnectTimeoutMillis());
    rc.readTimeout(mbean.getDelegatedRequestReadTimeoutMillis());
    return rc;
  }

  private int getRequestMaxWaitQueryParam() {
    String str = invocationContext().uriInfo().getQueryParameters().getFirst("requestMaxWaitMillis");
    try {
      // A missing parameter reaches parseInt as null and, like non-numeric text, is caught and
      // turned into -1; e.g. 5000 gives 5000, abc gives -1.
      return Integer.parseInt(str);
    }
    catch(Throwable t) {
      return -1;
    }
  }

}
