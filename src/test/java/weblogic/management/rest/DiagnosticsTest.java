/*
 * Exercises the diagnostics REST endpoints end to end: server-log search and listing, diagnostic
 * image capture and download, uploading a harvester module, and the elasticity-monitoring
 * configuration and metrics. Every request goes to WebAppServer as user weblogic. Requests use raw
 * when the body is bytes or the content type is not JSON, and call when the reply is JSON. The log
 * tests first write their own records by opening and cancelling an edit session. The image tests
 * share one capture cached in firstCapture, and polling loops wait a few seconds for harvested
 * data to appear.
 */
package weblogic.management.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipInputStream;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.Test;

/** Diagnostics: server log search, diagnostic images, diagnostic modules, and elasticity monitoring. */
public class DiagnosticsTest {

  private static final String WLDF = "/weblogic/latest/serverRuntime/WLDFRuntime";
  /**
   * Search base: an archive name such as ServerLog or HarvestedDataArchive, followed by /search,
   * is appended to it.
   */
  private static final String SEARCH = WLDF + "/WLDFAccessRuntime/WLDFDataAccessRuntimes/";
  private static final String IMAGES = WLDF + "/WLDFImageRuntime/capturedImages";
  private static final String ELASTICITY = "/elasticity-monitoring/";

  /**
   * Reply of the single image capture for the whole test JVM. It is null until capture() first
   * runs and is never reset, so every image test sees the same file name and status.
   */
  private static WebAppServer.Reply firstCapture;

  /** A call with any content type and accepted type; the body comes back as bytes. */
  private static byte[] raw(String method, String path, String contentType, String accept, byte[] body,
      int expectedStatus) throws Exception {
    // The Accept header is chosen per call. exchange then sends the body with the given content
    // type, and the download test passes null for both.
    HttpURLConnection c = WebAppServer.open(method, path, "weblogic", accept);
    byte[] answer = WebAppServer.exchange(c, contentType, body);
    // The path is the failure message, since a binary reply body would not read usefully there.
    assertEquals(path, expectedStatus, c.getResponseCode());
    return answer;
  }

  /**
   * A reply whose body is not a JSON object yields null, so callers that chain getJSONArray on the
   * result depend on a JSON reply.
   */
  private static JSONObject call(String method, String path, String json, int expectedStatus) throws Exception {
    WebAppServer.Reply r = WebAppServer.call(method, path, "weblogic", json);
    // The reply body is the failure message, so a wrong status shows the server's error text.
    assertEquals(r.body, expectedStatus, r.status);
    return r.body.startsWith("{") ? new JSONObject(r.body) : null;
  }

  /**
   * Starting and then cancelling an edit session writes edit-session log records for user
   * weblogic, which the log tests search for. Cancelling also leaves the edit lock free.
   */
  private static void logEditSession() throws Exception {
    call("POST", "/weblogic/latest/edit/changeManager/startEdit", "{}", 200);
    call("POST", "/weblogic/latest/edit/changeManager/cancelEdit", "{}", 200);
  }

  /** Captures one image per test run (lockout 1 minute) and answers that capture. */
  private static synchronized WebAppServer.Reply capture() throws Exception {
    if (firstCapture == null) {
      firstCapture = WebAppServer.call("POST", IMAGES, "weblogic", "{\"lockoutMinutes\":1}");
    }
    return firstCapture;
  }

  /**
   * Parses the cached capture reply each time and takes the generated file name from it.
   */
  private static String imageName() throws Exception {
    return new JSONObject(capture().body).getString("imageFileName");
  }

  @Test
  public void searchesTheServerLog() throws Exception { // T-40
    // Guarantees that at least one matching record exists inside the five-minute window searched
    // next.
    logEditSession();
    String query = "MESSAGE LIKE '%started an edit session%' AND USERID = 'weblogic'";
    // A five-minute window with limit 1 returns a single record, whose fields are then checked.
    JSONObject found = call("POST", SEARCH + "ServerLog/search",
        new JSONObject().put("limit", 1).put("lastMinutes", 5).put("query", query).toString(), 200);
    JSONObject record = found.getJSONArray("records").getJSONObject(0);
    assertEquals("Info", record.getString("SEVERITY"));
    assertEquals("AdminServer", record.getString("SERVERNAME"));
    // Paging check: fromId set to the found RECORDID must return that same record first.
    JSONObject next = call("POST", SEARCH + "ServerLog/search",
        new JSONObject().put("limit", 5).put("fromId", record.getLong("RECORDID")).toString(), 200);
    assertEquals(record.getLong("RECORDID"), next.getJSONArray("records").getJSONObject(0).getLong("RECORDID"));
    // Same query, but with Accept text/plain and an absolute since time. The reply is formatted
    // log text, checked for the severity tag and the message.
    String text = new String(raw("POST", SEARCH + "ServerLog/search", "application/json", "text/plain",
        new JSONObject().put("limit", 3).put("since", "2000-01-01T00:00:00.000Z").put("query", query).toString()
            .getBytes(StandardCharsets.UTF_8), 200), StandardCharsets.UTF_8);
    assertTrue(text, text.contains("<Info>") && text.contains("started an edit session"));
    // A query cut off after its operator is refused with 400, and so is a body that combines
    // lastMinutes with fromId.
    call("POST", SEARCH + "ServerLog/search", "{\"limit\":1,\"query\":\"SEVERITY =\"}", 400);
    call("POST", SEARCH + "ServerLog/search", "{\"limit\":1,\"lastMinutes\":5,\"fromId\":1}", 400);
  }

  @Test
  public void listsTheServerLogs() throws Exception { // W-11
    // Exactly one log, named ServerLog, is expected for the admin server.
    JSONArray logs = call("GET", "/wls/latest/servers/id/AdminServer/logs", null, 200).getJSONArray("items");
    assertEquals(1, logs.length());
    assertEquals("ServerLog", logs.getJSONObject(0).getString("name"));
  }

  @Test
  public void readsLogEntriesWithAQueryAndTimeRange() throws Exception { // W-12
    logEditSession();
    // The wls API takes start and end times in this pattern. The window spans one minute on either
    // side of now, so the records just written fall inside it.
    SimpleDateFormat f = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
    long now = System.currentTimeMillis();
    String path = "/wls/latest/servers/id/AdminServer/logs/id/ServerLog?maxResults=2&query="
        + URLEncoder.encode("USERID = 'weblogic' AND MESSAGE LIKE '%edit session%'", "UTF-8")
        + "&startTime=" + URLEncoder.encode(f.format(new Date(now - 60000)), "UTF-8")
        + "&endTime=" + URLEncoder.encode(f.format(new Date(now + 60000)), "UTF-8");
    JSONArray entries = call("GET", path, null, 200).getJSONArray("items");
    // maxResults 2 matches the two records from logEditSession, and the cancel record is expected
    // at index 1.
    assertEquals(2, entries.length());
    assertEquals("User weblogic cancelled the edit session.", entries.getJSONObject(1).getString("message"));
    assertEquals("weblogic", entries.getJSONObject(0).getString("userId"));
  }

  @Test
  public void listsAndInspectsCapturedImages() throws Exception { // T-41
    String name = imageName();
    JSONArray items = call("GET", IMAGES + "?links=none", null, 200).getJSONArray("items");
    // The name is matched with its quotes, so only a whole file name in the list counts.
    assertTrue(items.toString(), items.toString().contains("\"" + name + "\""));
    assertEquals(name, call("GET", IMAGES + "/" + name, null, 200).getString("name"));
    // An image name that does not exist answers 404.
    call("GET", IMAGES + "/nosuch.zip", null, 404);
  }

  @Test
  public void capturesAnImage() throws Exception { // T-42
    // The create form proposes a one-minute lockout, the same value that capture() sends.
    assertEquals(1, call("GET", WLDF + "/WLDFImageRuntime/capturedImageCreateForm", null, 200).getInt("lockoutMinutes"));
    // Whichever test triggered the capture, the cached reply must be the 201 from that first
    // capture.
    assertEquals(capture().body, 201, capture().status);
    assertTrue(imageName().startsWith("diagnostic_image_AdminServer_"));
    // within the lockout no further image is captured
    call("POST", IMAGES, "{\"lockoutMinutes\":1}", 400);
  }

  @Test
  public void downloadsAnImage() throws Exception { // T-43
    // The request carries no content type and no body, and the reply bytes are the zip archive
    // itself.
    byte[] zip = raw("GET", IMAGES + "/" + imageName() + "/contents", null, "application/octet-stream", null, 200);
    StringBuilder entries = new StringBuilder();
    try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
      // Entry names are collected in archive order, each followed by a space, so the expected
      // string pins both the set of three entries and their order.
      for (java.util.zip.ZipEntry e; (e = in.getNextEntry()) != null;) {
        entries.append(e.getName()).append(' ');
      }
    }
    assertEquals("image.summary threads.txt ServerLog.txt ", entries.toString());
  }

  @Test
  public void deploysADiagnosticModuleFromAnUploadedDescriptor() throws Exception { // T-44
    // Harvester descriptor that samples the server's JVM HeapSizeCurrent with a sample period of
    // 60000.
    String descriptor = "<wldf-resource><harvester><sample-period>60000</sample-period><harvested-type>"
        + "<name>weblogic.management.runtime.JVMRuntimeMBean</name><harvested-attribute>HeapSizeCurrent"
        + "</harvested-attribute></harvested-type></harvester></wldf-resource>";
    String controls = WLDF + "/WLDFControlRuntime/systemResourceControls";
    // Uploads the model JSON and the descriptor XML as multipart. The boundary XyZ in the content
    // type must match the one that multipart() writes.
    raw("POST", controls, "multipart/form-data; boundary=XyZ", "application/json",
        multipart("{\"name\":\"DiagnosticsTestModule\",\"enabled\":true}", descriptor), 201);
    assertTrue(call("GET", controls + "/DiagnosticsTestModule", null, 200).getBoolean("enabled"));
    JSONArray samples = null;
    // Polls every 100 ms for up to 3 seconds for a sample tagged with the module. If none arrives,
    // samples stays empty and getJSONObject(0) throws, failing the test.
    for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(100)) {
      samples = call("POST", SEARCH + "HarvestedDataArchive/search",
          "{\"limit\":1,\"query\":\"WLDFMODULE = 'DiagnosticsTestModule'\"}", 200).getJSONArray("records");
      if (samples.length() > 0) {
        break;
      }
    }
    JSONObject sample = samples.getJSONObject(0);
    // NAME is the object name of the server's JVM runtime, and the harvested heap size must be
    // positive.
    assertEquals("com.bea:Name=AdminServer,Type=JVMRuntime", sample.getString("NAME"));
    assertTrue(sample.getLong("ATTRVALUE") > 0);
    // A descriptor with an unclosed element makes the upload fail with 400.
    raw("POST", controls, "multipart/form-data; boundary=XyZ", "application/json",
        multipart("{\"name\":\"DiagnosticsTestBad\"}", "<wldf-resource>"), 400);
  }

  /**
   * Builds a two-part multipart/form-data body with CRLF line ends: a JSON part named model, then
   * an XML file part named descriptor, closed by the --XyZ-- terminator.
   */
  private static byte[] multipart(String model, String descriptor) {
    return ("--XyZ\r\nContent-Disposition: form-data; name=\"model\"\r\nContent-Type: application/json\r\n\r\n"
        + model + "\r\n--XyZ\r\nContent-Disposition: form-data; name=\"descriptor\"; filename=\"wldf.xml\"\r\n"
        + "Content-Type: text/xml\r\n\r\n" + descriptor + "\r\n--XyZ--\r\n").getBytes(StandardCharsets.UTF_8);
  }

  @Test
  public void readsTheElasticityConfiguration() throws Exception { // E-01
    // The settings arrive wrapped in elasticityConfiguration. A sampling rate of 0 passes here
    // because 0 means that monitoring is off.
    JSONObject config = call("GET", ELASTICITY + "configuration", null, 200).getJSONObject("elasticityConfiguration");
    assertTrue(config.getInt("samplingRate") >= 0 && config.getInt("maxTimeWindow") > 0);
    // exclude must be present as an array, since getJSONArray throws when the key is missing.
    assertTrue(config.getJSONArray("exclude") != null);
  }

  @Test
  public void changesTheElasticityConfiguration() throws Exception { // E-02
    String controls = WLDF + "/WLDFControlRuntime/systemResourceControls?links=none";
    // A negative sampling rate is refused with 400.
    call("POST", ELASTICITY + "configuration", "{\"elasticityConfiguration\":{\"samplingRate\":-1}}", 400);
    // 0 switches monitoring off: the module is undeployed
    call("POST", ELASTICITY + "configuration", "{\"elasticityConfiguration\":{\"samplingRate\":0}}", 200);
    // Once monitoring is switched off, the module list no longer names the elasticity module.
    assertFalse(call("GET", controls, null, 200).toString().contains("ElasticityMonitoringWLDFModule"));
    // Re-enabling with rate 5, window 300 and cpu excluded brings the elasticity module back.
    call("POST", ELASTICITY + "configuration",
        "{\"elasticityConfiguration\":{\"samplingRate\":5,\"maxTimeWindow\":300,\"exclude\":[\"cpu\"]}}", 200);
    JSONObject config = call("GET", ELASTICITY + "configuration", null, 200).getJSONObject("elasticityConfiguration");
    // The rate reads back as 10, not the 5 that was sent, so this checks the value the server
    // stores rather than the value requested.
    assertEquals(10, config.getInt("samplingRate"));
    assertEquals(300, config.getInt("maxTimeWindow"));
    assertEquals("cpu", config.getJSONArray("exclude").getString(0));
    assertTrue(call("GET", controls, null, 200).toString().contains("ElasticityMonitoringWLDFModule"));
    // Leaves monitoring on at rate 10 after the test.
    call("POST", ELASTICITY + "configuration", "{\"elasticityConfiguration\":{\"samplingRate\":10}}", 200);
  }

  @Test
  public void readsTheHarvestedMetrics() throws Exception { // E-03
    JSONObject server = null;
    // Polls every 200 ms for up to 5 seconds until the first server entry holds at least one
    // snapshot.
    for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(200)) {
      server = call("GET", ELASTICITY + "metrics", null, 200).getJSONArray("elasticityMetrics").getJSONObject(0);
      if (server.getJSONArray("snapshots").length() > 0) {
        break;
      }
    }
    JSONObject snapshot = server.getJSONArray("snapshots").getJSONObject(0);
    assertEquals("AdminServer", server.getString("server"));
    assertTrue(snapshot.getJSONObject("jvmMemory").getLong("used") > 0);
    assertTrue(snapshot.getJSONObject("jvmThreads").getInt("aliveCount") > 0);
    // Pairs of a URL segment and the JSON key that the snapshot uses for that metric group.
    String[][] variants = {{"health", "health"}, {"jvm-memory", "jvmMemory"}, {"jvm-threads", "jvmThreads"},
        {"http-sessions", "httpSessions"}, {"datasources", "dataSources"}, {"cpu", "cpu"}};
    for (String[] v : variants) {
      JSONObject s = call("GET", ELASTICITY + "metrics/" + v[0], null, 200).getJSONArray("elasticityMetrics")
          .getJSONObject(0).getJSONArray("snapshots").getJSONObject(0);
      // A filtered snapshot must have exactly two keys: its own group's key and one other, so no
      // other group leaks in.
      assertTrue(v[0] + ": " + s, s.has(v[1]) && s.length() == 2);
    }
    // The jvm-memory view also reports a positive jvmMemoryMax on the server entry.
    assertTrue(call("GET", ELASTICITY + "metrics/jvm-memory", null, 200).getJSONArray("elasticityMetrics")
        .getJSONObject(0).getLong("jvmMemoryMax") > 0);
  }
}
