/*
 * Drives the configuration edit tree and the change manager over REST. It covers the edit lock,
 * role checks, creating, updating and deleting beans, and how pending changes reach domainConfig
 * only on activate. Paths are relative to V. call returns the raw reply for any user, admin hands
 * the expected status to WebAppServer as user weblogic, and status reads just the code of a GET.
 * Each test opens its own edit where needed, and the @After method cancels it so the lock and
 * pending changes do not carry over.
 */
package weblogic.management.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.codehaus.jettison.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** Editing the configuration through the edit tree and the change manager. */
public class EditTreeTest {

  private static final String V = "/weblogic/latest/";

  /**
   * Raw reply with no status check, for tests that inspect refusals or act as a role other than
   * weblogic.
   */
  static WebAppServer.Reply call(String method, String path, String user, String json) throws Exception {
    return WebAppServer.call(method, V + path, user, json);
  }

  /** Calls as the administrator and checks the status. */
  static JSONObject admin(int status, String method, String path, String json) throws Exception {
    // Passes the expected status to the WebAppServer.call overload that takes one, together with
    // the prefixed path.
    return WebAppServer.call(status, method, V + path, "weblogic", json);
  }

  /**
   * Posts an empty JSON body to a change-manager action such as startEdit, activate or
   * forceResolve, expecting 200.
   */
  static void changeManager(String action) throws Exception {
    admin(200, "POST", "edit/changeManager/" + action, "{}");
  }

  static int status(String path) throws Exception {
    return call("GET", path, "weblogic", null).status;
  }

  @After
  public void releaseTheLock() throws Exception {
    changeManager("cancelEdit");
  }

  @Test
  public void changeManagerTellsLockOwnerAndChanges() throws Exception {
    // Before any edit the lock is free and the session is named default.
    JSONObject cm = admin(200, "GET", "edit/changeManager", null);
    assertFalse(cm.getBoolean("locked"));
    assertEquals("default", cm.getString("editSession"));
    changeManager("startEdit");
    admin(201, "POST", "edit/clusters", "{\"name\":\"i4State\"}");
    // Read as monitor: a user who cannot start an edit still sees the lock owner and state.
    cm = new JSONObject(call("GET", "edit/changeManager?links=none", "monitor", null).body);
    assertEquals("weblogic", cm.getString("lockOwner"));
    assertTrue(cm.getBoolean("locked") && cm.getBoolean("hasChanges") && !cm.getBoolean("mergeNeeded"));
  }

  @Test
  public void startEditTakesTheLockForOneUser() throws Exception {
    changeManager("startEdit");
    // A repeated startEdit by the lock owner is accepted, while another user is refused with 400
    // and a message naming the owner.
    changeManager("startEdit");
    WebAppServer.Reply r = call("POST", "edit/changeManager/startEdit", "deployer", "{}");
    assertEquals(400, r.status);
    assertTrue(r.body, r.body.contains("locked by user weblogic"));
  }

  @Test
  public void callersOutsideTheDeclaredRolesAreRefused() throws Exception {
    // On the /weblogic path, monitor cannot start an edit and operator cannot create a deployment;
    // both get 403.
    assertEquals(403, call("POST", "edit/changeManager/startEdit", "monitor", "{}").status);
    assertEquals(403, call("POST", "edit/appDeployments", "operator", "{\"name\":\"i12\"}").status);
    // The /wls path answers the same refusal with 400 and a message naming the roles required.
    WebAppServer.Reply r = WebAppServer.call("POST", "/wls/latest/changeManager/startEdit", "monitor", "{}");
    assertEquals(400, r.status);
    assertTrue(r.body, r.body.contains("needs the role Admin or Deployer"));
    // None of the refused calls may have taken the lock.
    assertFalse(admin(200, "GET", "edit/changeManager", null).getBoolean("locked"));
    assertEquals(200, call("POST", "edit/changeManager/startEdit", "deployer", "{}").status);
    assertEquals(200, call("POST", "edit/changeManager/cancelEdit", "deployer", "{}").status);
  }

  @Test
  public void cancelEditDropsPendingChanges() throws Exception {
    changeManager("startEdit");
    admin(201, "POST", "edit/servers", "{\"name\":\"i4Cancelled\"}");
    // The new server is visible in the edit tree before activate.
    assertEquals(200, status("edit/servers/i4Cancelled"));
    changeManager("cancelEdit");
    // After the cancel it is gone from both the edit tree and domainConfig.
    assertEquals(404, status("edit/servers/i4Cancelled"));
    assertEquals(404, status("domainConfig/servers/i4Cancelled"));
    assertFalse(admin(200, "GET", "edit/changeManager", null).getBoolean("locked"));
  }

  @Test
  public void activateMakesPendingChangesTheConfiguration() throws Exception {
    changeManager("startEdit");
    admin(201, "POST", "edit/servers", "{\"name\":\"i4Activated\",\"listenPort\":7003}");
    // Before activate the server exists only in the edit tree.
    assertEquals(404, status("domainConfig/servers/i4Activated"));
    changeManager("activate");
    assertEquals(7003, admin(200, "GET", "domainConfig/servers/i4Activated", null).getInt("listenPort"));
    assertFalse(admin(200, "GET", "edit/changeManager", null).getBoolean("locked"));
    // Deletes and activates again so the server does not remain for later tests.
    changeManager("startEdit");
    admin(200, "DELETE", "edit/servers/i4Activated", null);
    changeManager("activate");
  }

  @Test
  public void safeResolveNeedsTheEditSession() throws Exception {
    // Without an open edit, safeResolve answers 400.
    assertEquals(400, call("POST", "edit/changeManager/safeResolve", "weblogic", "{}").status);
    changeManager("startEdit");
    changeManager("safeResolve");
  }

  @Test
  public void forceResolveKeepsTheSessionAndItsChanges() throws Exception {
    changeManager("startEdit");
    admin(201, "POST", "edit/clusters", "{\"name\":\"i4Resolved\"}");
    changeManager("forceResolve");
    assertTrue(admin(200, "GET", "edit/changeManager", null).getBoolean("hasChanges"));
  }

  @Test
  public void changesAttributesOnlyInTheEditSession() throws Exception {
    // An update outside an edit session answers 400.
    assertEquals(400, call("POST", "edit/servers/AdminServer", "weblogic", "{\"gracefulShutdownTimeout\":45}").status);
    changeManager("startEdit");
    JSONObject rb = admin(200, "POST", "edit/servers/AdminServer", "{\"gracefulShutdownTimeout\":45}");
    assertTrue(rb.toString(), rb.toString().contains("AdminServer was updated."));
    // An unknown property is refused with 400.
    admin(400, "POST", "edit/servers/AdminServer", "{\"noSuchProperty\":1}");
    assertEquals(45, admin(200, "GET", "edit/servers/AdminServer", null).getInt("gracefulShutdownTimeout"));
    // domainConfig still shows 0 because the change is only pending; the @After cancel discards
    // it.
    assertEquals(0, admin(200, "GET", "domainConfig/servers/AdminServer", null).getInt("gracefulShutdownTimeout"));
  }

  @Test
  public void createsServersAndClusters() throws Exception {
    changeManager("startEdit");
    admin(201, "POST", "edit/clusters", "{\"name\":\"i4Cluster\"}");
    // A reference to another bean is given as an identity array holding the collection name and
    // the bean name.
    admin(201, "POST", "edit/servers",
        "{\"name\":\"i4Member\",\"listenPort\":7004,\"cluster\":{\"identity\":[\"clusters\",\"i4Cluster\"]}}");
    JSONObject server = admin(200, "GET", "edit/servers/i4Member?links=none", null);
    assertEquals("[\"clusters\",\"i4Cluster\"]", server.getJSONObject("cluster").getJSONArray("identity").toString());
    // A duplicate name, a missing name and a non-numeric port are each refused with 400, and the
    // refused server is not created.
    admin(400, "POST", "edit/servers", "{\"name\":\"i4Member\"}");
    admin(400, "POST", "edit/servers", "{\"listenPort\":7005}");
    admin(400, "POST", "edit/servers", "{\"name\":\"i4Invalid\",\"listenPort\":\"x\"}");
    assertEquals(404, status("edit/servers/i4Invalid"));
  }

  @Test
  public void createsSystemResources() throws Exception {
    changeManager("startEdit");
    admin(201, "POST", "edit/JDBCSystemResources", "{\"name\":\"i4DataSource\"}");
    assertEquals("JDBCSystemResource", admin(200, "GET", "edit/JDBCSystemResources/i4DataSource", null).getString("type"));
    admin(201, "POST", "edit/resourceGroupTemplates", "{\"name\":\"i4Template\"}");
    // Child collections nest under a parent bean: this JMS resource lives inside the template.
    admin(201, "POST", "edit/resourceGroupTemplates/i4Template/JMSSystemResources", "{\"name\":\"i4Jms\"}");
    assertEquals(200, status("edit/resourceGroupTemplates/i4Template/JMSSystemResources/i4Jms"));
  }

  @Test
  public void createsCustomResources() throws Exception {
    changeManager("startEdit");
    admin(201, "POST", "edit/customResources", "{\"name\":\"i4Custom\",\"resourceClass\":\"i4.Resource\","
        + "\"descriptorBeanClass\":\"weblogic.j2ee.descriptor.wl.CustomResourceBean\"}");
    JSONObject cr = admin(200, "GET", "edit/customResources/i4Custom", null);
    assertEquals("i4.Resource", cr.getString("resourceClass"));
    assertEquals("weblogic.j2ee.descriptor.wl.CustomResourceBean", cr.getString("descriptorBeanClass"));
  }

  @Test
  public void deletesAChildOnActivate() throws Exception {
    changeManager("startEdit");
    admin(201, "POST", "edit/servers", "{\"name\":\"i4Deleted\"}");
    changeManager("activate");
    changeManager("startEdit");
    admin(200, "DELETE", "edit/servers/i4Deleted", null);
    // A second delete of the same server answers 404, while domainConfig keeps showing it until
    // activate.
    admin(404, "DELETE", "edit/servers/i4Deleted", null);
    assertEquals(200, status("domainConfig/servers/i4Deleted"));
    changeManager("activate");
    assertEquals(404, status("domainConfig/servers/i4Deleted"));
  }

  @Test
  public void pendingRestartsListsServersWithChangedListenPorts() throws Exception {
    // Port of the running server. The test moves the admin server's listen port to port + 1 to
    // cause a pending restart.
    int port = WebAppServer.start();
    String restarts = "domainConfig/pendingRestarts?links=none";
    assertEquals(0, admin(200, "GET", restarts, null).getJSONArray("servers").length());
    try {
      changeManager("startEdit");
      admin(200, "POST", "edit/servers/AdminServer", "{\"listenPort\":" + (port + 1) + "}");
      changeManager("activate");
      JSONObject server = admin(200, "GET", restarts, null).getJSONArray("servers").getJSONObject(0);
      assertEquals("[\"servers\",\"AdminServer\"]", server.getJSONArray("identity").toString());
      assertTrue(server.getBoolean("adminServer"));
    } finally {
      // Restores the original port even when an assertion fails, which empties the pending-restart
      // list again, as the last assertion checks.
      changeManager("startEdit");
      admin(200, "POST", "edit/servers/AdminServer", "{\"listenPort\":" + port + "}");
      changeManager("activate");
    }
    assertEquals(0, admin(200, "GET", restarts, null).getJSONArray("servers").length());
  }
}
