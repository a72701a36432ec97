// Stand-in for the host application server: HTTP calls from this server to the management web app of
// another running server of the domain, at the URL the URL manager gives for it (weblogic.protocol.URLManager),
// made as the current thread's identity: the Authorization header of the request being served
// (weblogic.security.internal.CurrentUser) goes along, with X-Requested-By. JSON in and out. A server that
// is not up throws IllegalStateException, one that does not answer UncheckedIOException; callers turn
// error statuses into exceptions with failure(...).
package weblogic.management.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

import weblogic.protocol.URLManager;
import weblogic.security.internal.CurrentUser;

final class RemoteCalls {
  /** The context root the management web app is served under on every server. */
  static final String CONTEXT_ROOT = "/management";

  private static final int CONNECT_TIMEOUT_MILLIS = 10 * 1000;
  private static final int READ_TIMEOUT_MILLIS = 2 * 60 * 1000;

  /** The answer of a call: its status and its JSON body (null when empty or not JSON). */
  static final class Reply {
    final int status;
    final JSONObject json;

    Reply(int status, JSONObject json) {
      this.status = status;
      this.json = json;
    }

    boolean ok() {
      return status >= 200 && status < 300;
    }
  }

  private RemoteCalls() {
  }

  /** http://host:port/management of a running server. */
  static String baseUrl(String server) {
    String url;
    try {
      url = URLManager.getInstance().findURL(server, "http");
    } catch (java.rmi.UnknownHostException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
    if (url == null) {
      throw new IllegalStateException("Server " + server + " is not running");
    }
    return url + CONTEXT_ROOT;
  }

  /** Path segments joined by "/", each URL-encoded. */
  static String path(List<String> segments) {
    StringBuilder sb = new StringBuilder();
    for (String s : segments) {
      try {
        sb.append('/').append(URLEncoder.encode(s, "UTF-8").replace("+", "%20"));
      } catch (UnsupportedEncodingException e) {
        throw new IllegalStateException(e);
      }
    }
    return sb.toString();
  }

  /**
   * Calls the server: method GET or POST, relative the path below /management (with its query), body the
   * JSON to post (null: none).
   */
  static Reply call(String server, String method, String relative, JSONObject body) {
    String url = baseUrl(server) + relative;
    HttpURLConnection c = null;
    try {
      c = (HttpURLConnection) new URL(url).openConnection();
      c.setRequestMethod(method);
      c.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
      c.setReadTimeout(READ_TIMEOUT_MILLIS);
      c.setUseCaches(false);
      c.setRequestProperty("Accept", "application/json");
      c.setRequestProperty("X-Requested-By", "StandInHostServer");
      String authorization = CurrentUser.getAuthorization();
      if (authorization != null) {
        c.setRequestProperty("Authorization", authorization);
      }
      if (body != null) {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setFixedLengthStreamingMode(bytes.length);
        try (OutputStream out = c.getOutputStream()) {
          out.write(bytes);
        }
      }
      int status = c.getResponseCode();
      InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
      String text = in == null ? "" : read(in).trim();
      JSONObject json = null;
      if (text.startsWith("{")) {
        try {
          json = new JSONObject(text);
        } catch (JSONException e) {
          throw new IllegalStateException("Server " + server + " answered " + method + " " + url
              + " with malformed JSON: " + e.getMessage(), e);
        }
      }
      return new Reply(status, json);
    } catch (IOException e) {
      throw new UncheckedIOException("Server " + server + " did not answer " + method + " " + url + ": " + e, e);
    } finally {
      if (c != null) {
        c.disconnect();
      }
    }
  }

  /** The stream's bytes as UTF-8 text; the stream is closed. */
  static String read(InputStream in) throws IOException {
    try (InputStream i = in) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      for (int n; (n = i.read(buffer)) > 0;) {
        out.write(buffer, 0, n);
      }
      return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
  }

  /** The exception for an error answer: 400 IllegalArgumentException, else IllegalStateException, with the server's messages. */
  static RuntimeException failure(String server, String what, Reply reply) {
    StringBuilder sb = new StringBuilder();
    JSONObject json = reply.json;
    JSONArray messages = json == null ? null : json.optJSONArray("messages");
    for (int i = 0; messages != null && i < messages.length(); i++) {
      JSONObject m = messages.optJSONObject(i);
      String text = m == null ? null : m.optString("message", null);
      if (text != null) {
        sb.append(sb.length() > 0 ? "; " : "").append(text);
      }
    }
    if (sb.length() == 0 && json != null && json.has("message")) {
      sb.append(json.optString("message"));
    }
    String message = "Server " + server + " refused " + what + " (HTTP " + reply.status + ")"
        + (sb.length() > 0 ? ": " + sb : "");
    return reply.status == 400 ? new IllegalArgumentException(message) : new IllegalStateException(message);
  }
}
