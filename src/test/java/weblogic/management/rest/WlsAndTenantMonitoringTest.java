/*
 * Checks the /wls API (versions, domain summary, targets, servers and change manager) and the
 * tenant-monitoring views of servers and clusters in JSON, XML and HTML. Setup activates two
 * clusters and a managed server that is never started, so it always shows as shut down; one
 * cluster name holds markup for the escaping check. Reads run as monitor and edits as weblogic.
 * After each test, cancelEdit releases any edit lock the test took, so every test starts without
 * an edit session.
 */
package weblogic.management.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static weblogic.management.rest.WebAppServer.call;
import static weblogic.management.rest.WebAppServer.item;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The /wls API (versions, domain, targets, servers, change manager) and tenant monitoring of servers and clusters. */
public class WlsAndTenantMonitoringTest {

  private static final String WLS = "/wls/latest";
  private static final String CM = WLS + "/changeManager";
  private static final String EDIT = "/weblogic/latest/edit/";
  private static final String TM = "/tenant-monitoring/";

  static JSONObject get(String path) throws Exception {
    // Reads as monitor and fails the test unless the status is 200.
    return call(200, "GET", path, "monitor", null);
  }

  static JSONObject cm(int status, String action) throws Exception {
    // Posts a change-manager action as weblogic with no body, asserting the given status.
    return call(status, "POST", CM + "/" + action, "weblogic", null);
  }

  /** The body of a GET sent with the given Accept type, checked to answer 200 in that type. */
  static String get(String path, String accept) throws Exception {
    HttpURLConnection c = WebAppServer.open("GET", path, "monitor", accept);
    // With no body, exchange sends nothing and the content type is not used.
    String body = new String(WebAppServer.exchange(c, null, null), StandardCharsets.UTF_8);
    assertEquals(path + " as " + accept, 200, c.getResponseCode());
    // A prefix test, because the reply's type may carry a charset after the media type.
    assertTrue(c.getContentType(), c.getContentType().startsWith(accept));
    return body;
  }

  static String names(JSONArray items) throws Exception {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < items.length(); i++) {
      JSONObject item = items.getJSONObject(i);
      // Each entry is written as name:type followed by a space, or as name and a space if it has
      // no type; for example AdminServer of type server gives "AdminServer:server ".
      sb.append(item.getString("name")).append(item.has("type") ? ":" + item.getString("type") : "").append(' ');
    }
    return sb.toString();
  }

  /** A cluster holding a (shut down) managed server, activated through the /wls change manager. */
  @BeforeClass
  public static void createClusterWithServer() throws Exception {
    cm(200, "startEdit");
    call(201, "POST", EDIT + "clusters", "weblogic", "{\"name\":\"i5Cluster\"}");
    // The name holds HTML markup, which the tenant-monitoring index must escape.
    call(201, "POST", EDIT + "clusters", "weblogic", "{\"name\":\"<i>i20</i>\"}");
    // The listen port is never bound because the server is never started; the cluster is
    // referenced by its collection and name.
    call(201, "POST", EDIT + "servers", "weblogic",
        "{\"name\":\"i5ms\",\"listenPort\":7599,\"cluster\":[\"clusters\",\"i5Cluster\"]}");
    cm(200, "activate");
  }

  @After
  public void releaseTheLock() throws Exception {
    // The status is asserted as 200 even when the test opened no edit session.
    cm(200, "cancelEdit");
  }

  @Test
  public void wlsListsTheVersions() throws Exception {
    JSONObject body = get("/wls");
    JSONArray items = body.getJSONArray("items");
    // Exactly two versions, in this order, with latest marked deprecated.
    assertEquals(2, items.length());
    assertEquals("12.1.3.0", items.getJSONObject(0).getString("version"));
    assertEquals("latest", items.getJSONObject(1).getString("version"));
    assertEquals("deprecated", items.getJSONObject(1).getString("lifecycle"));
    assertTrue(body.toString().contains("\"current\""));
  }

  @Test
  public void wlsSummarizesTheDomain() throws Exception {
    JSONObject wls = get("/wls/12.1.3.0");
    JSONObject item = wls.getJSONObject("item");
    JSONObject domain = get("/weblogic/latest/domainConfig?fields=name,productionModeEnabled&links=none");
    assertEquals(domain.getString("name"), item.getString("name"));
    assertEquals(domain.getBoolean("productionModeEnabled"), item.getBoolean("productionMode"));
    int servers = get("/weblogic/latest/domainConfig/servers?fields=name&links=none").getJSONArray("items").length();
    assertEquals(servers, item.getInt("configuredServerCount"));
    // At least the admin is active, and i5ms is down, so fewer servers are active than are
    // configured.
    assertTrue(item.getInt("activeServerCount") >= 1 && item.getInt("activeServerCount") < servers);
    assertTrue(item.getInt("activeThreadCount") > 0);
    assertTrue(item.getJSONObject("overallServiceHealth").has("state"));
    assertEquals(7, wls.getJSONArray("links").length());
  }

  @Test
  public void wlsTargetsAreServersAndClusters() throws Exception {
    String targets = names(get(WLS + "/targets").getJSONArray("items"));
    // The trailing space in each expected entry stops a name from matching as the start of a
    // longer name.
    assertTrue(targets, targets.contains("AdminServer:server ") && targets.contains("i5ms:server ")
        && targets.contains("i5Cluster:cluster "));
  }

  @Test
  public void wlsListsTheServers() throws Exception {
    JSONArray items = get(WLS + "/servers").getJSONArray("items");
    JSONObject admin = item(items, "AdminServer");
    assertEquals("running", admin.getString("state"));
    assertTrue(admin.getLong("heapSizeCurrent") > 0 && admin.getLong("usedPhysicalMemory") > 0);
    assertEquals("ok", admin.getJSONObject("health").getString("state"));
    JSONObject down = item(items, "i5ms");
    assertEquals("shutdown", down.getString("state"));
    // A shut-down server is reported without a health entry.
    assertFalse(down.has("health"));
  }

  @Test
  public void wlsGetsOneServer() throws Exception {
    JSONObject body = get(WLS + "/servers/id/AdminServer");
    JSONObject item = body.getJSONObject("item");
    assertEquals("AdminServer", item.getString("name"));
    assertTrue(item.getLong("heapSizeCurrent") >= item.getLong("heapFreeCurrent"));
    assertTrue(item.getInt("jvmProcessorLoad") >= 0 && item.getInt("jvmProcessorLoad") <= 100);
    // Jettison escapes '/' as '\/' in toString, so the expected link is escaped the same way.
    assertTrue(body.getJSONArray("links").toString().contains("servers\\/id\\/AdminServer\\/logs"));
    call(404, "GET", WLS + "/servers/id/i5nosuch", "monitor", null);
  }

  @Test
  public void wlsChangeManagerTellsTheState() throws Exception {
    // Unlocked at the start, because the @After step cancels any session left by an earlier test.
    assertFalse(get(CM).getJSONObject("item").getBoolean("locked"));
    cm(200, "startEdit");
    call(201, "POST", EDIT + "clusters", "weblogic", "{\"name\":\"i5State\"}");
    JSONObject item = get(CM).getJSONObject("item");
    assertEquals("weblogic", item.getString("lockOwner"));
    assertTrue(item.getBoolean("locked") && item.getBoolean("hasChanges") && !item.getBoolean("mergeNeeded"));
  }

  @Test
  public void wlsStartEditLocksForOneUser() throws Exception {
    cm(200, "startEdit");
    // While weblogic holds the lock, another user's startEdit is refused and names the owner.
    JSONObject failed = call(400, "POST", CM + "/startEdit", "deployer", null);
    assertTrue(failed.toString(), failed.toString().contains("locked by user weblogic"));
  }

  @Test
  public void wlsCancelEditDropsTheChanges() throws Exception {
    cm(200, "startEdit");
    call(201, "POST", EDIT + "clusters", "weblogic", "{\"name\":\"i5Cancelled\"}");
    cm(200, "cancelEdit");
    assertFalse(get(CM).getJSONObject("item").getBoolean("locked"));
    call(404, "GET", EDIT + "clusters/i5Cancelled", "weblogic", null);
  }

  @Test
  public void wlsActivateAppliesTheChanges() throws Exception {
    // Activating with no edit session open is refused.
    cm(400, "activate");
    cm(200, "startEdit");
    call(201, "POST", EDIT + "clusters", "weblogic", "{\"name\":\"i5Activated\"}");
    cm(200, "activate");
    assertFalse(get(CM).getJSONObject("item").getBoolean("locked"));
    assertTrue(names(get(WLS + "/targets").getJSONArray("items")).contains("i5Activated:cluster "));
  }

  @Test
  public void wlsSafeResolveNeedsTheEditSession() throws Exception {
    // safeResolve needs an open edit session; forceResolve below follows the same rule.
    assertTrue(cm(400, "safeResolve").toString().contains("start an edit session"));
    cm(200, "startEdit");
    cm(200, "safeResolve");
  }

  @Test
  public void wlsForceResolveNeedsTheEditSession() throws Exception {
    cm(400, "forceResolve");
    cm(200, "startEdit");
    cm(200, "forceResolve");
  }

  @Test
  public void tenantMonitoringListsTheServers() throws Exception {
    // Tenant-monitoring replies wrap their payload in body.
    JSONArray items = new JSONObject(get(TM + "servers", "application/json")).getJSONObject("body").getJSONArray("items");
    assertEquals("HEALTH_OK", item(items, "AdminServer").getString("health"));
    assertEquals("SHUTDOWN", item(items, "i5ms").getString("state"));
    items = new JSONObject(get(TM + "servers?format=full", "application/json")).getJSONObject("body").getJSONArray("items");
    // The server runs in this JVM, so the full format reports the test's own Java version.
    assertEquals(System.getProperty("java.version"), item(items, "AdminServer").getString("javaVersion"));
    // The same list rendered as XML and as HTML items.
    assertTrue(get(TM + "servers", "application/xml").contains("<item><name>i5ms</name><state>SHUTDOWN</state></item>"));
    assertTrue(get(TM + "servers", "text/html").contains("<li>name&nbsp;i5ms</li><li>state&nbsp;SHUTDOWN</li>"));
  }

  @Test
  public void tenantMonitoringGetsOneServer() throws Exception {
    JSONObject item = new JSONObject(get(TM + "servers/AdminServer", "application/json")).getJSONObject("body")
        .getJSONObject("item");
    assertEquals("RUNNING", item.getString("state"));
    // The key is spelled oSName.
    assertEquals(System.getProperty("os.name"), item.getString("oSName"));
    assertTrue(item.getLong("heapSizeMax") >= item.getLong("heapSizeCurrent"));
    assertTrue(get(TM + "servers/AdminServer", "application/xml").contains("<javaVersion>" + System.getProperty("java.version")));
    assertTrue(get(TM + "servers/i5ms", "text/html").contains("<li>item&nbsp;<ul><li>name&nbsp;i5ms</li>"));
    call(404, "GET", TM + "servers/i5nosuch", "monitor", null);
  }

  @Test
  public void tenantMonitoringListsTheClusters() throws Exception {
    JSONArray items = new JSONObject(get(TM + "clusters", "application/json")).getJSONObject("body").getJSONArray("items");
    // The cluster's first and only server is i5ms, and it shows as shut down.
    JSONObject server = item(items, "i5Cluster").getJSONArray("servers").getJSONObject(0);
    assertEquals("i5ms", server.getString("name"));
    assertEquals("SHUTDOWN", server.getString("state"));
    assertTrue(get(TM + "clusters", "application/xml")
        .contains("<name>i5Cluster</name><servers><item><name>i5ms</name><state>SHUTDOWN</state>"));
    assertTrue(get(TM + "clusters?format=full", "text/html").contains("<li>name&nbsp;i5Cluster</li>"));
  }

  @Test
  public void tenantMonitoringGetsOneCluster() throws Exception {
    JSONObject item = new JSONObject(get(TM + "clusters/i5Cluster", "application/json")).getJSONObject("body")
        .getJSONObject("item");
    assertEquals("i5ms", names(item.getJSONArray("servers")).trim());
    assertTrue(get(TM + "clusters/i5Cluster", "application/xml").contains("<item><name>i5Cluster</name>"));
    assertTrue(get(TM + "clusters/i5Cluster", "text/html").contains("<li>name&nbsp;i5ms</li>"));
    call(404, "GET", TM + "clusters/i5nosuch", "monitor", null);
  }

  @Test
  public void tenantMonitoringIndexLinksServersAndClusters() throws Exception {
    String html = get(TM + "list", "text/html");
    assertTrue(html, html.contains("<a href='servers/i5ms'>i5ms</a>") && html.contains("<a href='clusters/i5Cluster'>"));
    // The markup in the cluster name comes back escaped in the link text.
    assertTrue(html, html.contains(">&lt;i&gt;i20&lt;/i&gt;</a>"));
  }
}
