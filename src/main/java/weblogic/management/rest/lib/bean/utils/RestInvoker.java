/*
 * Sends HTTP requests from inside a REST resource and turns the answers back into JAX-RS responses
 * for the original client. The get, post, methodJson and methodMultipart entry points build a body
 * and a query string, then go through call. call loops over callOnce, retrying as a
 * ResiliencyConfig allows. callOnce opens an HttpURLConnection, forwards chosen headers of the
 * caller's request from the InvocationContext, writes the body and reads the whole answer into a
 * ResponseWrapper. copyResponse then rebuilds a REST JSON body from that wrapper, rewriting link
 * hrefs through a LinkTransformer and carrying over the Location and Content-Disposition headers.
 */
package weblogic.management.rest.lib.bean.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.ResourceLink;
import org.glassfish.admin.rest.model.ResponseBody;
import org.glassfish.admin.rest.model.RestJsonResponseBody;
import org.glassfish.admin.rest.utils.MultipartRequestMap;

/**
 * Calls REST resources of this server or of another server of the domain over HTTP, as the
 * calling user: the caller's Authorization (and cookies) go along, and X-Requested-By is sent.
 */
public class RestInvoker {

  /**
   * These are header names that callOnce reads from the caller's request and copies onto the
   * outgoing connection. X-Requested-By falls back to REQUESTED_BY when the caller sent none.
   */
  private static final String HEADER_AUTHORIZATION = "Authorization";
  private static final String HEADER_COOKIE = "Cookie";
  private static final String HEADER_ACCEPT_LANGUAGE = "Accept-Language";
  private static final String HEADER_REQUESTED_BY = "X-Requested-By";
  private static final String HEADER_PREFER = "Prefer";
  private static final String REQUESTED_BY = "RestInvoker";

  // without a resiliency config: a bounded connect, and a long read (an operation may take a while)
  private static final int DEFAULT_CONNECT_TIMEOUT = 30 * 1000;
  /**
   * In milliseconds these are 30000 and 600000 (ten minutes); they apply only when no
   * ResiliencyConfig is given.
   */
  private static final int DEFAULT_READ_TIMEOUT = 10 * 60 * 1000;

  /** Query parameters to send. */
  public static class QueryParams extends MultivaluedHashMap<String, String> {
    private static final long serialVersionUID = 1L;

    /** Adds a value and returns this. */
    public QueryParams put(String name, String value) {
      // add keeps earlier values under the same name, so put("a","1").put("a","2") makes withQuery
      // send a=1&a=2.
      add(name, value);
      return this;
    }
  }

  /** Rewrites the hrefs of copied links: null for null, "" drops the link. */
  public interface LinkTransformer {
    /**
     * copyEntity and transformLinkArray drop a link whose result is null or empty, and copyHeaders
     * drops such a Location. An exception thrown here ends copyEntity, but copyHeaders swallows
     * it.
     */
    String transform(String href) throws Exception;
  }

  /** The answer of a call. */
  public static class ResponseWrapper {
    private final int status;
    private final String contentType;
    private final Map<String, List<String>> headers;
    private final byte[] body;
    /**
     * json caches what getJsonEntity parsed, and jsonParsed records that parsing was tried, so a
     * body that is not JSON is parsed at most once.
     */
    private JSONObject json;
    private boolean jsonParsed;

    /**
     * A null body becomes an empty array, so getBytes, getEntity and getResponse never see null.
     * headers may be null, as gatewayTimeout passes.
     */
    ResponseWrapper(int status, String contentType, Map<String, List<String>> headers, byte[] body) {
      this.status = status;
      this.contentType = contentType;
      this.headers = headers;
      this.body = (body != null) ? body : new byte[0];
    }

    public int getStatus() {
      return status;
    }

    public String getContentType() {
      return contentType;
    }

    /**
     * The lookup ignores case, since HttpURLConnection's header map keeps the server's spelling
     * and has a null key for the status line. Only the first value is returned.
     */
    public String getHeader(String name) {
      if (headers == null) {
        return null;
      }
      for (Map.Entry<String, List<String>> e : headers.entrySet()) {
        if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
          return e.getValue().get(0);
        }
      }
      return null;
    }

    public byte[] getBytes() {
      return body;
    }

    /**
     * With a Content-Type, the media type decides: application/json matches, text/html does not,
     * and a type that cannot be parsed counts as not JSON. Without one, the body itself is tried
     * as a JSON object.
     */
    public boolean isJson() {
      if (contentType == null) {
        return getJsonEntity() != null;
      }
      try {
        return MediaType.APPLICATION_JSON_TYPE.isCompatible(MediaType.valueOf(contentType));
      } catch (IllegalArgumentException e) {
        return false;
      }
    }

    /** The entity: a JSONObject for a JSON answer, else the bytes (null when empty). */
    public Object getEntity() {
      JSONObject j = getJsonEntity();
      if (j != null) {
        return j;
      }
      // An empty body that is not JSON gives null rather than a zero-length array.
      return body.length > 0 ? body : null;
    }

    /** The JSON entity, or null when the answer is empty or not JSON. */
    public JSONObject getJsonEntity() {
      if (!jsonParsed) {
        jsonParsed = true;
        // The body is decoded as UTF-8 and trimmed, and only text starting with '{' is parsed. A
        // JSON array or plain text therefore gives null, as does a malformed object caught below.
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
          try {
            json = new JSONObject(text);
          } catch (JSONException e) {
            json = null;
          }
        }
      }
      return json;
    }

    /** The answer as a JAX-RS response, as it came. */
    public Response getResponse() {
      Response.ResponseBuilder b = Response.status(status);
      if (body.length > 0) {
        b.entity(body);
        if (contentType != null) {
          b.type(contentType);
        }
      }
      // With a null transformer, copyHeaders passes Location through unchanged.
      copyHeaders(b, this, null);
      return b.build();
    }

    /** Releases the answer (it is already read in full). */
    public void close() {
    }
  }

  public static QueryParams queryParams() {
    return new QueryParams();
  }

  /**
   * GET sends no body. The POST overloads differ only in the query map type and in whether a
   * ResiliencyConfig enables retries, and none of them is delegated.
   */
  public static ResponseWrapper get(InvocationContext ic, String url, QueryParams qp) throws Exception {
    return methodJson(ic, "GET", url, null, qp, false, null);
  }

  public static ResponseWrapper post(InvocationContext ic, String url, JSONObject body, QueryParams qp)
      throws Exception {
    return methodJson(ic, "POST", url, body, qp, false, null);
  }

  public static ResponseWrapper post(InvocationContext ic, String url, JSONObject body,
      MultivaluedMap<String, String> qp) throws Exception {
    return methodJson(ic, "POST", url, body, qp, false, null);
  }

  public static ResponseWrapper post(InvocationContext ic, String url, JSONObject body, QueryParams qp,
      ResiliencyUtils.ResiliencyConfig rc) throws Exception {
    return methodJson(ic, "POST", url, body, qp, false, rc);
  }

  public static ResponseWrapper post(InvocationContext ic, String url, JSONObject body,
      MultivaluedMap<String, String> qp, ResiliencyUtils.ResiliencyConfig rc) throws Exception {
    return methodJson(ic, "POST", url, body, qp, false, rc);
  }

  /**
   * Calls url with an HTTP method and an optional JSON body. delegated: the call stands for the
   * client's own request, so the client's preferences (Prefer) go along too, unless the context
   * asks for synchronous work.
   */
  public static ResponseWrapper methodJson(InvocationContext ic, String method, String url, JSONObject body,
      MultivaluedMap<String, String> qp, boolean delegated, ResiliencyUtils.ResiliencyConfig rc) throws Exception {
    byte[] bytes = (body != null) ? body.toString().getBytes(StandardCharsets.UTF_8) : null;
    String contentType = (body != null) ? MediaType.APPLICATION_JSON : null;
    // POST and PUT always carry a body: a missing one becomes the empty JSON object "{}" typed
    // application/json. Other methods without a body send neither a body nor a Content-Type.
    if (bytes == null && ("POST".equals(method) || "PUT".equals(method))) {
      bytes = "{}".getBytes(StandardCharsets.UTF_8);
      contentType = MediaType.APPLICATION_JSON;
    }
    // The query string is appended once here, so every retry in call reuses the same URL.
    return call(ic, method, withQuery(url, qp), contentType, bytes, delegated, rc);
  }

  /** Calls url with a multipart/form-data body holding the parts of a received form. */
  public static ResponseWrapper methodMultipart(InvocationContext ic, String method, String url,
      MultipartRequestMap parts, MultivaluedMap<String, String> qp, boolean delegated) throws Exception {
    // The boundary is built from a random UUID with its dashes removed, so each call gets a fresh
    // one.
    String boundary = "----RestInvoker" + UUID.randomUUID().toString().replace("-", "");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Each part is written as its boundary line, then a Content-Disposition with its name and,
    // when known, a filename, then an optional Content-Type. A blank line, the part's bytes and a
    // closing CRLF follow.
    for (String name : parts.getNames()) {
      StringBuilder h = new StringBuilder();
      h.append("--").append(boundary).append("\r\n");
      h.append("Content-Disposition: form-data; name=\"").append(name).append('"');
      String fileName = parts.getFileName(name);
      if (fileName != null) {
        h.append("; filename=\"").append(fileName).append('"');
      }
      h.append("\r\n");
      String type = parts.getContentType(name);
      if (type != null) {
        h.append("Content-Type: ").append(type).append("\r\n");
      }
      h.append("\r\n");
      out.write(h.toString().getBytes(StandardCharsets.UTF_8));
      // A part with no stream is sent with empty content; the stream is closed even when copying
      // fails.
      InputStream in = parts.getInputStream(name);
      if (in != null) {
        try {
          copy(in, out);
        } finally {
          in.close();
        }
      }
      out.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }
    // The final boundary, ending in "--", closes the body, which is built fully in memory before
    // anything is sent.
    out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    // Multipart calls get no ResiliencyConfig, so they use the default timeouts and a refused
    // connection is never retried.
    return call(ic, method, withQuery(url, qp), MediaType.MULTIPART_FORM_DATA + "; boundary=" + boundary,
        out.toByteArray(), delegated, null);
  }

  /** The response for the original client: the call's status, headers and entity (links rewritten). */
  public static Response copyResponse(HttpServletRequest request, ResponseWrapper rw, LinkTransformer lt)
      throws Exception {
    // The call's status starts the builder, and the overload below fills in the entity and
    // headers.
    return copyResponse(request, Response.status(rw.getStatus()), rw, lt).build();
  }

  /** The same on top of a given builder, whose status is kept. */
  public static Response.ResponseBuilder copyResponse(HttpServletRequest request, Response.ResponseBuilder base,
      ResponseWrapper rw, LinkTransformer lt) throws Exception {
    // Only a JSON object body is rebuilt as a RestJsonResponseBody, with its links and messages
    // re-added through their setters. Any other non-empty body passes through as raw bytes with
    // its own type, and an empty body gets no entity.
    JSONObject json = rw.isJson() ? rw.getJsonEntity() : null;
    if (json != null) {
      RestJsonResponseBody rb = new RestJsonResponseBody(request, null);
      copyEntity(json, rb, lt);
      copyMessages(json, rb);
      base.entity(rb).type(MediaType.APPLICATION_JSON_TYPE);
    } else if (rw.getBytes().length > 0) {
      base.entity(rw.getBytes());
      if (rw.getContentType() != null) {
        base.type(rw.getContentType());
      }
    }
    copyHeaders(base, rw, lt);
    return base;
  }

  /** Copies the entity (or "items") and the links of a REST JSON body into to. */
  public static void copyEntity(JSONObject fromBody, RestJsonResponseBody to, LinkTransformer lt) throws Exception {
    // Top-level keys other than links, messages and items go into one entity object. Example:
    // {"items":[...],"total":3} gives the entities plus an entity {"total":3}, while
    // {"items":[...]} gives the entities alone.
    JSONObject entity = new JSONObject();
    JSONArray items = null;
    for (Iterator<?> i = fromBody.keys(); i.hasNext();) {
      String key = (String) i.next();
      Object value = fromBody.opt(key);
      if ("links".equals(key) || "messages".equals(key)) {
        continue;
      }
      // An items value that is not an array is copied into the entity like any other key.
      if ("items".equals(key) && value instanceof JSONArray) {
        items = (JSONArray) transformLinks(value, lt);
        continue;
      }
      entity.put(key, transformLinks(value, lt));
    }
    if (items != null) {
      to.setEntities(items);
      if (entity.length() > 0) {
        to.setEntity(entity);
      }
    } else {
      to.setEntity(entity);
    }
    // Top-level links are re-created as ResourceLinks. Entries that are not objects, or whose
    // rewritten href is null or empty, are skipped, and URI.create throws on an href that is not a
    // valid URI.
    JSONArray links = fromBody.optJSONArray("links");
    for (int i = 0; links != null && i < links.length(); i++) {
      JSONObject link = links.optJSONObject(i);
      if (link == null) {
        continue;
      }
      String href = transform(link.optString("href", null), lt);
      if (href == null || href.isEmpty()) {
        continue;
      }
      to.addResourceLink(new ResourceLink(link.optString("rel", null), link.optString("title", null),
          URI.create(href)));
    }
  }

  /** Copies the messages of a REST JSON body into to. */
  public static void copyMessages(JSONObject fromBody, RestJsonResponseBody to) throws Exception {
    // A message without a severity is added as FAILURE, its field and message may be null, and
    // entries that are not objects are skipped.
    JSONArray messages = fromBody.optJSONArray("messages");
    for (int i = 0; messages != null && i < messages.length(); i++) {
      JSONObject m = messages.optJSONObject(i);
      if (m != null) {
        to.addMessage(m.optString("severity", "FAILURE"), m.optString("field", null), m.optString("message", null));
      }
    }
  }

  // ---------------------------------------------------------------------------------------------

  // links arrays anywhere inside a copied value get their hrefs rewritten
  private static Object transformLinks(Object value, LinkTransformer lt) throws Exception {
    // With no transformer the value is returned as it is, without copying. Otherwise objects and
    // arrays are copied recursively, and a links array at any depth goes through
    // transformLinkArray, e.g. inside items[0].links.
    if (lt == null) {
      return value;
    }
    if (value instanceof JSONObject) {
      JSONObject o = (JSONObject) value;
      JSONObject copy = new JSONObject();
      for (Iterator<?> i = o.keys(); i.hasNext();) {
        String key = (String) i.next();
        Object v = o.opt(key);
        if ("links".equals(key) && v instanceof JSONArray) {
          copy.put(key, transformLinkArray((JSONArray) v, lt));
        } else {
          copy.put(key, transformLinks(v, lt));
        }
      }
      return copy;
    }
    if (value instanceof JSONArray) {
      JSONArray a = (JSONArray) value;
      JSONArray copy = new JSONArray();
      for (int i = 0; i < a.length(); i++) {
        copy.put(transformLinks(a.opt(i), lt));
      }
      return copy;
    }
    return value;
  }

  /**
   * Every other field of a link is kept and only href is replaced. Links the transformer drops are
   * left out, so the array can get shorter.
   */
  private static JSONArray transformLinkArray(JSONArray links, LinkTransformer lt) throws Exception {
    JSONArray result = new JSONArray();
    for (int i = 0; i < links.length(); i++) {
      JSONObject link = links.optJSONObject(i);
      if (link == null) {
        continue;
      }
      String href = transform(link.optString("href", null), lt);
      if (href == null || href.isEmpty()) {
        continue;
      }
      JSONObject copy = new JSONObject();
      for (Iterator<?> k = link.keys(); k.hasNext();) {
        String key = (String) k.next();
        copy.put(key, link.opt(key));
      }
      copy.put("href", href);
      result.put(copy);
    }
    return result;
  }

  private static String transform(String href, LinkTransformer lt) throws Exception {
    return (lt != null) ? lt.transform(href) : href;
  }

  /**
   * Only two headers are carried over. Location is rewritten and dropped when the result is null
   * or empty; Content-Disposition is copied as it is.
   */
  private static void copyHeaders(Response.ResponseBuilder b, ResponseWrapper rw, LinkTransformer lt) {
    String location = rw.getHeader("Location");
    if (location != null) {
      try {
        String transformed = transform(location, lt);
        if (transformed != null && !transformed.isEmpty()) {
          b.header("Location", transformed);
        }
      } catch (Exception e) {
        // a Location that cannot be rewritten is left out
      }
    }
    String disposition = rw.getHeader("Content-Disposition");
    if (disposition != null) {
      b.header("Content-Disposition", disposition);
    }
  }

  private static ResponseWrapper call(InvocationContext ic, String method, String url, String contentType,
      byte[] body, boolean delegated, ResiliencyUtils.ResiliencyConfig rc) throws Exception {
    // start is taken once, so maxWait bounds the whole run of attempts, not each one. A
    // SocketTimeoutException, from connecting or reading, is retried while rc allows and otherwise
    // becomes a 504 answer. A refused connection is retried only with rc and otherwise thrown, and
    // any other IOException ends the call at once.
    long start = System.currentTimeMillis();
    while (true) {
      try {
        return callOnce(ic, method, url, contentType, body, delegated, rc);
      } catch (SocketTimeoutException e) {
        if (!retry(rc, start)) {
          return gatewayTimeout(ic, url, e);
        }
      } catch (ConnectException e) {
        if (rc == null || !retry(rc, start)) {
          throw e;
        }
      }
    }
  }

  /**
   * Gives false without rc, without a positive maxWait, or once the time since start reaches
   * maxWait; otherwise it waits 100 ms. Unlike ResiliencyUtils.doResilientWork, the pause is not
   * counted ahead, so one more attempt may start just before maxWait.
   */
  private static boolean retry(ResiliencyUtils.ResiliencyConfig rc, long start) throws InterruptedException {
    if (rc == null || rc.maxWait() <= 0 || System.currentTimeMillis() - start >= rc.maxWait()) {
      return false;
    }
    Thread.sleep(100);
    return true;
  }

  /**
   * A timeout is reported as a 504 with a JSON failure message naming the url, so callers handle
   * it like any other error answer; the answer has no headers.
   */
  private static ResponseWrapper gatewayTimeout(InvocationContext ic, String url, Exception e) throws Exception {
    ResponseBody rb = new ResponseBody(false);
    rb.addFailure("No answer from " + url + " in time: " + e.getMessage());
    return new ResponseWrapper(Response.Status.GATEWAY_TIMEOUT.getStatusCode(), MediaType.APPLICATION_JSON, null,
        rb.toJson().toString().getBytes(StandardCharsets.UTF_8));
  }

  private static ResponseWrapper callOnce(InvocationContext ic, String method, String url, String contentType,
      byte[] body, boolean delegated, ResiliencyUtils.ResiliencyConfig rc) throws IOException {
    // Redirects are not followed, so a 3xx comes back to the caller as it is.
    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
    try {
      c.setInstanceFollowRedirects(false);
      c.setUseCaches(false);
      c.setRequestMethod(method);
      // A config's timeouts are used as given; for HttpURLConnection 0 means no limit, so a field
      // left unset waits without end.
      c.setConnectTimeout((rc != null) ? rc.connectTimeout() : DEFAULT_CONNECT_TIMEOUT);
      c.setReadTimeout((rc != null) ? rc.readTimeout() : DEFAULT_READ_TIMEOUT);
      // JSON is preferred, but any type is accepted at a lower weight, so answers that are not
      // JSON, such as downloads, come back too.
      c.setRequestProperty("Accept", MediaType.APPLICATION_JSON + ", */*;q=0.5");
      // Without a context there is no request, and no header is forwarded.
      HttpServletRequest request = (ic != null) ? ic.request() : null;
      forward(request, c, HEADER_AUTHORIZATION);
      forward(request, c, HEADER_COOKIE);
      forward(request, c, HEADER_ACCEPT_LANGUAGE);
      // Prefer is forwarded only for delegated calls whose context does not ask for synchronous
      // work.
      if (delegated && (ic == null || !ic.isSync())) {
        forward(request, c, HEADER_PREFER);
      }
      // The caller's own X-Requested-By is passed on. Without one the constant REQUESTED_BY is
      // sent, so the header is always present.
      String requestedBy = header(request, HEADER_REQUESTED_BY);
      c.setRequestProperty(HEADER_REQUESTED_BY, (requestedBy != null) ? requestedBy : REQUESTED_BY);
      if (body != null) {
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", contentType);
        // Fixed-length streaming sends Content-Length up front instead of buffering the body
        // again. The stream is closed before the answer is read.
        c.setFixedLengthStreamingMode(body.length);
        OutputStream out = c.getOutputStream();
        try {
          out.write(body);
        } finally {
          out.close();
        }
      }
      int status = c.getResponseCode();
      // HttpURLConnection throws from getInputStream for a status of 400 or more, so error bodies
      // are read from getErrorStream. That stream may be null, and the body then stays empty.
      InputStream in = (status >= 400) ? c.getErrorStream() : c.getInputStream();
      byte[] bytes = new byte[0];
      if (in != null) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
          copy(in, buf);
        } finally {
          in.close();
        }
        bytes = buf.toByteArray();
      }
      // The whole answer is read into memory before disconnect, so ResponseWrapper.close has
      // nothing left to release.
      return new ResponseWrapper(status, c.getContentType(), c.getHeaderFields(), bytes);
    } finally {
      c.disconnect();
    }
  }

  /**
   * Reading a header of a request that has already ended may throw a RuntimeException, which is
   * treated as an absent header.
   */
  private static String header(HttpServletRequest request, String name) {
    try {
      return (request != null) ? request.getHeader(name) : null;
    } catch (RuntimeException e) {
      // a request that is no longer active has no headers to forward
      return null;
    }
  }

  private static void forward(HttpServletRequest request, HttpURLConnection c, String name) {
    String value = header(request, name);
    if (value != null) {
      c.setRequestProperty(name, value);
    }
  }

  private static void copy(InputStream in, OutputStream out) throws IOException {
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0;) {
      out.write(buf, 0, n);
    }
  }

  // Appends query parameters; existing %XX escapes in values are kept, anything else is encoded.
  private static String withQuery(String url, MultivaluedMap<String, String> qp) {
    // Each value of a name gets its own pair, and a null value adds only the name. Names with no
    // values are skipped. Example: {a:[x,null]} on /r?v=1 gives /r?v=1&a=x&a.
    if (qp == null || qp.isEmpty()) {
      return url;
    }
    StringBuilder sb = new StringBuilder(url);
    boolean first = !url.contains("?");
    for (Map.Entry<String, List<String>> e : qp.entrySet()) {
      List<String> values = e.getValue();
      if (values == null || values.isEmpty()) {
        continue;
      }
      for (String v : values) {
        sb.append(first ? '?' : '&');
        first = false;
        sb.append(encode(e.getKey()));
        if (v != null) {
          sb.append('=').append(encode(v));
        }
      }
    }
    return sb.toString();
  }

  /**
   * Works on the UTF-8 bytes. Letters, digits, -._~ and the listed punctuation, including ':', '@'
   * and '/', are kept, and a '%' followed by two hex digits is kept as an escape. Every other byte
   * becomes %XX in upper case. E.g. "a b" gives "a%20b", "é" gives "%C3%A9", "50%" gives "50%25",
   * and "%2F" stays.
   */
  private static String encode(String s) {
    StringBuilder sb = new StringBuilder();
    byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
    for (int i = 0; i < bytes.length; i++) {
      int b = bytes[i] & 0xff;
      char ch = (char) b;
      if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '-'
          || ch == '.' || ch == '_' || ch == '~' || ch == ',' || ch == ':' || ch == '@' || ch == '!' || ch == '$'
          || ch == '\'' || ch == '(' || ch == ')' || ch == '*' || ch == ';' || ch == '/') {
        sb.append(ch);
      } else if (ch == '%' && i + 2 < bytes.length && isHex(bytes[i + 1]) && isHex(bytes[i + 2])) {
        sb.append(ch);
      } else {
        sb.append('%').append(Character.toUpperCase(Character.forDigit(b >> 4, 16)))
            .append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
      }
    }
    return sb.toString();
  }

  private static boolean isHex(byte b) {
    return (b >= '0' && b <= '9') || (b >= 'a' && b <= 'f') || (b >= 'A' && b <= 'F');
  }
}
