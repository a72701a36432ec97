/*
 * Sends read-only requests through WebAppServer as the users monitor, operator and weblogic, and
 * checks the JSON that comes back. It covers the version list, the tree links of a version root,
 * OPTIONS, the current user, field and link filters, 404 replies and a tree search.
 */
package weblogic.management.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.Test;

/** Reading the bean trees: versions, roots, metadata, the current user, beans and search. */
public class BeanTreeReadTest {

  /**
   * Passes 200 to WebAppServer.call as the expected status and returns the JSON it yields.
   */
  static JSONObject get(String path, String user) throws Exception {
    return WebAppServer.call(200, "GET", path, user, null);
  }

  /**
   * Joins the rel of each link with a trailing space, so a check for tree + " " matches a whole
   * rel and not just a prefix; a body without links gives an empty string.
   */
  static String rels(JSONObject body) throws Exception {
    StringBuilder sb = new StringBuilder();
    JSONArray links = body.optJSONArray("links");
    for (int i = 0; links != null && i < links.length(); i++) {
      sb.append(links.getJSONObject(i).getString("rel")).append(' ');
    }
    return sb.toString();
  }

  @Test
  public void listsTheVersions() throws Exception {
    JSONObject body = get("/weblogic", "monitor");
    // The first item is expected to be the latest version, in lifecycle active.
    JSONObject version = body.getJSONArray("items").getJSONObject(0);
    assertTrue(version.getBoolean("isLatest"));
    assertEquals("active", version.getString("lifecycle"));
    assertTrue(rels(body).contains("current"));
  }

  @Test
  public void versionRootLinksTheTrees() throws Exception {
    String rels = rels(get("/weblogic/latest", "monitor"));
    for (String tree : new String[] {"edit", "domainConfig", "domainRuntime", "serverConfig", "serverRuntime", "currentUser"}) {
      assertTrue(rels, rels.contains(tree + " "));
    }
  }

  @Test
  public void optionsDescribesACollection() throws Exception {
    WebAppServer.Reply r = WebAppServer.call("OPTIONS", "/weblogic/latest/domainConfig/servers", "monitor", null);
    assertEquals(200, r.status);
    JSONObject body = new JSONObject(r.body);
    assertEquals("GET", body.getJSONArray("methods").getJSONObject(0).getString("method"));
  }

  @Test
  public void currentUserIsTheSignedInUser() throws Exception {
    assertEquals("operator", get("/weblogic/latest/currentUser", "operator").getString("user"));
  }

  @Test
  public void readsBeansWithFieldAndLinkFilters() throws Exception {
    // fields keeps name and listenPort and links=none drops the links, which leaves exactly two
    // properties.
    JSONObject server = get("/weblogic/latest/domainConfig/servers/AdminServer?fields=name,listenPort&links=none", "monitor");
    assertEquals(2, server.length());
    // The value that WebAppServer.start() returns must equal the server's configured listen port.
    assertEquals(WebAppServer.start(), server.getInt("listenPort"));
    // excludeFields removes uptime while the other JVM properties stay.
    JSONObject jvm = get("/weblogic/latest/serverRuntime/JVMRuntime?excludeFields=uptime", "monitor");
    assertTrue(jvm.has("processCpuLoad") && jvm.getLong("heapSizeCurrent") > 0);
    assertFalse(jvm.has("uptime"));
    assertEquals("AdminServer", get("/weblogic/latest/serverRuntime?fields=name", "monitor").getString("name"));
    assertTrue(get("/weblogic/latest/domainRuntime?links=none", "monitor").has("name"));
    assertTrue(get("/weblogic/latest/serverConfig/servers", "monitor").getJSONArray("items").length() > 0);
    assertTrue(get("/weblogic/latest/edit?fields=name", "weblogic").has("name"));
    // An unknown version and an unknown bean name both answer 404.
    assertEquals(404, WebAppServer.call("GET", "/weblogic/9.9.9", "monitor", null).status);
    assertEquals(404, WebAppServer.call("GET", "/weblogic/latest/domainConfig/servers/nosuch", "monitor", null).status);
  }

  @Test
  public void searchesATree() throws Exception {
    // The search selects name at the root and name plus listenPort for the servers child, with no
    // links, so each server item has exactly two properties.
    WebAppServer.Reply r = WebAppServer.call("POST", "/weblogic/latest/domainConfig/search", "monitor",
        "{\"fields\":[\"name\"],\"links\":[],\"children\":{\"servers\":{\"fields\":[\"name\",\"listenPort\"],\"links\":[]}}}");
    assertEquals(r.body, 200, r.status);
    JSONObject server = new JSONObject(r.body).getJSONObject("servers").getJSONArray("items").getJSONObject(0);
    assertEquals("AdminServer", server.getString("name"));
    assertEquals(2, server.length());
  }
}
