package weblogic.management.rest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Assert;

/**
 * Boots the real web app (src/main/webapp, its web.xml and the stand-in realm) in an embedded
 * Jetty on a free loopback port, once per test run, and calls it over HTTP as clients do.
 */
public final class WebAppServer {

  private static Server server;
  private static int port;

  private WebAppServer() {
  }

  /**
   * Synchronized and started once per JVM. open() calls this, so whichever test class runs first
   * boots the server.
   */
  public static synchronized int start() throws Exception {
    if (server == null) {
      port = freePort();
      // Set before start. ServerLifeCycleTest briefly overrides this property while booting its
      // managed server, then puts this value back.
      System.setProperty("weblogic.ListenPort", String.valueOf(port));
      WebAppContext context = new WebAppContext("src/main/webapp", "/management");
      // Parent-first loading: the web app shares the test class path's classes.
      context.setParentLoaderPriority(true);
      server = serve("127.0.0.1", port, context);
      server.start();
    }
    return port;
  }

  static int freePort() throws IOException {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  /** A (not yet started) Jetty on host:port serving context behind the stand-in realm. */
  static Server serve(String host, int port, WebAppContext context) {
    Server s = new Server(new InetSocketAddress(host, port));
    // Relative to the working directory, as src/main/webapp is.
    HashLoginService realm = new HashLoginService("management", "stubs/realm.properties");
    s.addBean(realm);
    context.getSecurityHandler().setLoginService(realm);
    s.setHandler(context);
    return s;
  }

  /** The answer to one call: status and body. */
  public static final class Reply {
    public final int status;
    public final String body;

    Reply(int status, String body) {
      this.status = status;
      this.body = body;
    }
  }

  /** Calls path (below /management) as user (null: no credentials) with an optional JSON body. */
  public static Reply call(String method, String path, String user, String json) throws Exception {
    HttpURLConnection c = open(method, path, user, "application/json");
    byte[] answer = exchange(c, "application/json", json == null ? null : json.getBytes(StandardCharsets.UTF_8));
    return new Reply(c.getResponseCode(), new String(answer, StandardCharsets.UTF_8));
  }

  /** As call(..), checking the status; answers the body as JSON. */
  static JSONObject call(int status, String method, String path, String user, String json) throws Exception {
    Reply r = call(method, path, user, json);
    Assert.assertEquals(method + " " + path + ": " + r.body, status, r.status);
    return new JSONObject(r.body);
  }

  /** A connection to path (below /management) as user (null: no credentials), accepting the given type. */
  static HttpURLConnection open(String method, String path, String user, String accept) throws Exception {
    HttpURLConnection c =
        (HttpURLConnection) new URL("http://127.0.0.1:" + start() + "/management" + path).openConnection();
    c.setRequestMethod(method);
    c.setRequestProperty("Accept", accept);
    c.setRequestProperty("X-Requested-By", "test");
    if (user != null) {
      // Every realm user signs in with the same password.
      String credentials = user + ":welcome1";
      c.setRequestProperty("Authorization",
          "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
    }
    return c;
  }

  /** Sends body (null: none) in contentType and answers the reply's bytes (its error body from status 400). */
  static byte[] exchange(HttpURLConnection c, String contentType, byte[] body) throws IOException {
    if (body != null) {
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", contentType);
      try (OutputStream out = c.getOutputStream()) {
        out.write(body);
      }
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // HttpURLConnection throws on getInputStream from status 400, so error bodies are read from
    // getErrorStream, which may be null. The null check covers that case, and try-with-resources
    // skips closing a null stream.
    try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
      byte[] buf = new byte[8192];
      for (int n; in != null && (n = in.read(buf)) > 0;) {
        out.write(buf, 0, n);
      }
    }
    return out.toByteArray();
  }

  /** The member of items with the given name. */
  static JSONObject item(JSONArray items, String name) throws Exception {
    for (int i = 0; i < items.length(); i++) {
      if (name.equals(items.getJSONObject(i).getString("name"))) {
        return items.getJSONObject(i);
      }
    }
    // Throwing makes a missing name fail the test with the list in the message.
    throw new AssertionError(name + " not in " + items);
  }
}
