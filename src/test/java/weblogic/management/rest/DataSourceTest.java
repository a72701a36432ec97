/*
 * Exercises the data-source REST API against in-memory H2 databases as the weblogic user. One
 * pool, i8Pool, is created before all tests and deleted after them. Tests that shut the pool down
 * or suspend it start or resume it in finally, so later tests find it running. Tests that create
 * their own data sources delete them again. The same pool is also read through tenant monitoring
 * and driven through its runtime bean in the bean tree.
 */
package weblogic.management.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static weblogic.management.rest.WebAppServer.item;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** JDBC data sources over H2: the /wls data-source API, tenant monitoring and the runtime bean's operations. */
public class DataSourceTest {

  private static final String DS = "/wls/latest/datasources";
  private static final String POOL = "i8Pool";
  private static final String RUNTIMES = "/weblogic/latest/serverRuntime/JDBCServiceRuntime/JDBCDataSourceRuntimeMBeans/";

  /**
   * Every request runs as weblogic; status is the expected reply status handed to
   * WebAppServer.call.
   */
  static JSONObject call(int status, String method, String path, String json) throws Exception {
    return WebAppServer.call(status, method, path, "weblogic", json);
  }

  /**
   * Builds a create body with all three parameter groups: target AdminServer, JNDI name
   * jdbc/<name>, initial capacity 2 and user sa. driverExtra is spliced into jdbcDriverParams, so
   * when it is not empty it must start with a comma.
   */
  static String body(String name, String url, String driverExtra) {
    return "{\"name\":\"" + name + "\",\"targets\":[\"AdminServer\"],\"jdbcDataSourceParams\":{\"jndiNames\":[\"jdbc/" + name
        + "\"]},\"jdbcConnectionPoolParams\":{\"initialCapacity\":2,\"testTableName\":\"SQL SELECT 1\"},"
        + "\"jdbcDriverParams\":{\"driverName\":\"org.h2.Driver\",\"url\":\"" + url + "\",\"password\":\"\","
        + "\"properties\":[{\"name\":\"user\",\"value\":\"sa\"}]" + driverExtra + "}}";
  }

  /**
   * Posts the named operation to the data source and returns the text of the first message in the
   * reply.
   */
  static String op(int status, String name, String op) throws Exception {
    return call(status, "POST", DS + "/id/" + name + "/" + op, null).getJSONArray("messages").getJSONObject(0)
        .getString("message");
  }

  /**
   * Returns the first per-server metrics entry of the data source.
   */
  static JSONObject metrics(String name) throws Exception {
    return call(200, "GET", DS + "/id/" + name, null).getJSONObject("item").getJSONArray("dataSourceMetrics")
        .getJSONObject(0);
  }

  @BeforeClass
  public static void createPool() throws Exception {
    call(201, "POST", DS, body(POOL, "jdbc:h2:mem:i8Pool", ""));
  }

  @AfterClass
  public static void deletePool() throws Exception {
    call(200, "DELETE", DS + "/id/" + POOL, null);
  }

  @Test
  public void listsDataSources() throws Exception {
    // __includeFields limits each item to name and targets, hence exactly two properties.
    JSONObject list = call(200, "GET", DS + "?__includeFields=name,targets", null);
    JSONObject pool = item(list.getJSONArray("items"), POOL);
    assertEquals(2, pool.length());
    assertEquals("AdminServer", pool.getJSONArray("targets").getString(0));
    assertTrue(list.getJSONArray("links").toString().contains("vendors"));
  }

  @Test
  public void templateHasDefaultsAndAFreeName() throws Exception {
    // OPTIONS on the collection returns a creation template whose name is free and starts with
    // DataSource-.
    JSONObject t = call(200, "OPTIONS", DS, null).getJSONObject("item");
    assertTrue(t.getString("name").startsWith("DataSource-"));
    assertEquals("one phase commit", t.getJSONObject("jdbcDataSourceParams").getString("globalTransactionsProtocol"));
    assertEquals(15, t.getJSONObject("jdbcConnectionPoolParams").getInt("maxCapacity"));
  }

  @Test
  public void createsWithSystemPropertiesAndNeedsAllThreeGroups() throws Exception {
    call(201, "POST", DS, body("i8Created", "jdbc:h2:mem:i8Created",
        ",\"systemProperties\":[{\"name\":\"i8Sys\",\"value\":\"java.version\"}]"));
    try {
      JSONObject driver = call(200, "GET", DS + "/id/i8Created", null).getJSONObject("item").getJSONObject("jdbcDriverParams");
      assertEquals("i8Sys", driver.getJSONArray("systemProperties").getJSONObject(0).getString("name"));
      // Only the user property stays in properties; the system property is listed separately under
      // systemProperties.
      assertEquals(1, driver.getJSONArray("properties").length());
      assertEquals("Running", metrics("i8Created").getString("state"));
    } finally {
      call(200, "DELETE", DS + "/id/i8Created", null);
    }
    // Without jdbcConnectionPoolParams the create is refused with 400, and the following 404 shows
    // that nothing is left behind.
    call(400, "POST", DS, "{\"name\":\"i8NoPool\",\"jdbcDataSourceParams\":{},\"jdbcDriverParams\":{}}");
    call(404, "GET", DS + "/id/i8NoPool", null);
  }

  @Test
  public void getsOneWithItsMetrics() throws Exception {
    JSONObject item = call(200, "GET", DS + "/id/" + POOL, null).getJSONObject("item");
    assertEquals("jdbc:h2:mem:i8Pool", item.getJSONObject("jdbcDriverParams").getString("url"));
    assertEquals("Running", item.getJSONObject("aggregateMetrics").getString("state"));
    assertEquals("AdminServer", item.getJSONArray("dataSourceMetrics").getJSONObject(0).getString("serverName"));
    assertTrue(item.getJSONObject("aggregateMetrics").getInt("currCapacity") >= 1);
  }

  @Test
  public void updatesAndRedeploys() throws Exception {
    // Only maxCapacity is sent, so initialCapacity keeps the 2 set at creation.
    call(200, "POST", DS + "/id/" + POOL, "{\"jdbcDataSourceParams\":{},\"jdbcConnectionPoolParams\":{\"maxCapacity\":7},"
        + "\"jdbcDriverParams\":{}}");
    JSONObject item = call(200, "GET", DS + "/id/" + POOL, null).getJSONObject("item");
    assertEquals(7, item.getJSONObject("jdbcConnectionPoolParams").getInt("maxCapacity"));
    assertEquals(2, item.getJSONObject("jdbcConnectionPoolParams").getInt("initialCapacity"));
  }

  @Test
  public void deletesWithItsRuntime() throws Exception {
    call(201, "POST", DS, body("i8Deleted", "jdbc:h2:mem:i8Deleted", ""));
    // The runtime bean exists while the data source is deployed and is gone after the delete; a
    // second delete answers 404.
    call(200, "GET", RUNTIMES + "i8Deleted", null);
    call(200, "DELETE", DS + "/id/i8Deleted", null);
    call(404, "GET", RUNTIMES + "i8Deleted", null);
    call(404, "DELETE", DS + "/id/i8Deleted", null);
  }

  @Test
  public void startsAShutDownPool() throws Exception {
    // Shuts the pool down first, so start acts on a shut-down pool and reopens the initial
    // capacity of 2.
    op(200, POOL, "shutdown");
    assertEquals("Started data source i8Pool.", op(200, POOL, "start"));
    assertEquals(2, metrics(POOL).getInt("currCapacity"));
  }

  @Test
  public void shutsDownOnceOnly() throws Exception {
    try {
      assertEquals("Shut down data source i8Pool.", op(200, POOL, "shutdown"));
      assertEquals(0, metrics(POOL).getInt("currCapacity"));
      // A second shutdown is refused with 400 and a message naming the current state.
      assertTrue(op(400, POOL, "shutdown").endsWith("in its current state Shutdown."));
    } finally {
      op(200, POOL, "start");
    }
  }

  @Test
  public void testsThePoolAndReportsWhyABadOneFails() throws Exception {
    assertEquals("Tested data source i8Pool successfully.", op(200, POOL, "test"));
    // Port 1 on localhost is expected to refuse connections, so the test of this pool fails with
    // that cause.
    call(201, "POST", DS, body("i8BadUrl", "jdbc:h2:tcp://localhost:1/i8BadUrl", ""));
    try {
      assertTrue(op(400, "i8BadUrl", "test").contains("Connection refused"));
    } finally {
      call(200, "DELETE", DS + "/id/i8BadUrl", null);
    }
  }

  @Test
  public void clearsTheStatementCache() throws Exception {
    // A pool test leaves one prepared statement in the cache, which clearStatementCache then
    // empties.
    op(200, POOL, "test");
    assertEquals(1, metrics(POOL).getInt("prepStmtCacheCurrentSize"));
    op(200, POOL, "clearStatementCache");
    assertEquals(0, metrics(POOL).getInt("prepStmtCacheCurrentSize"));
  }

  @Test
  public void resetReopensTheConnections() throws Exception {
    // Reset reopens the pool's connections, so the total count grows by at least the two initial
    // ones.
    int before = metrics(POOL).getInt("connectionsTotalCount");
    assertEquals("Reset data source i8Pool.", op(200, POOL, "reset"));
    assertTrue(metrics(POOL).getInt("connectionsTotalCount") >= before + 2);
  }

  @Test
  public void shrinksToMinCapacity() throws Exception {
    // Resets first so the pool holds exactly its two initial connections before shrink reduces it
    // to one.
    op(200, POOL, "reset");
    assertEquals(2, metrics(POOL).getInt("currCapacity"));
    op(200, POOL, "shrink");
    assertEquals(1, metrics(POOL).getInt("currCapacity"));
  }

  @Test
  public void suspendedPoolFailsItsTest() throws Exception {
    try {
      op(200, POOL, "suspend");
      assertEquals("Suspended", metrics(POOL).getString("state"));
      // While the pool is suspended its test fails with 400; the finally resumes the pool for the
      // other tests.
      assertTrue(op(400, POOL, "test").endsWith("Data source i8Pool is Suspended."));
    } finally {
      op(200, POOL, "resume");
    }
  }

  @Test
  public void resumesASuspendedPool() throws Exception {
    op(200, POOL, "suspend");
    assertEquals("Resumed data source i8Pool.", op(200, POOL, "resume"));
    // Resuming a pool that is already running is refused with 400, and the message names the state
    // Running.
    assertTrue(op(400, POOL, "resume").endsWith("in its current state Running."));
  }

  @Test
  public void listsVendors() throws Exception {
    // Looks up the H2 entry among the vendors with WebAppServer.item.
    item(call(200, "GET", DS + "/vendors", null).getJSONArray("items"), "H2");
  }

  @Test
  public void getsAVendorsDrivers() throws Exception {
    JSONArray drivers = call(200, "GET", DS + "/vendors/id/H2", null).getJSONObject("item").getJSONArray("drivers");
    // The first driver of the H2 vendor is H2-Embedded, with class org.h2.Driver.
    assertEquals("H2-Embedded", drivers.getJSONObject(0).getString("name"));
    assertEquals("org.h2.Driver", drivers.getJSONObject(0).getString("driverClassName"));
  }

  @Test
  public void describesADriversAttributes() throws Exception {
    // OPTIONS on a driver describes its attributes and names the attribute that carries the
    // password.
    JSONObject t = call(200, "OPTIONS", DS + "/vendors/id/H2/drivers/id/H2-Embedded", null).getJSONObject("item");
    assertEquals("DbmsPassword", t.getString("passwordAttributeName"));
    assertEquals("DbmsName", t.getJSONArray("attributes").getJSONObject(0).getString("name"));
  }

  @Test
  public void buildsConnectionSettingsFromAttributes() throws Exception {
    // The attribute values are assembled into a URL: DbmsName mem:i8Url and Settings MODE=MySQL
    // give jdbc:h2:mem:i8Url;MODE=MySQL, and the default user sa comes with it.
    JSONObject s = call(200, "POST", DS + "/vendors/id/H2/drivers/id/H2-Embedded",
        "{\"attributes\":[{\"name\":\"DbmsName\",\"value\":\"mem:i8Url\"},{\"name\":\"Settings\",\"value\":\"MODE=MySQL\"}]}")
        .getJSONObject("item");
    assertEquals("jdbc:h2:mem:i8Url;MODE=MySQL", s.getString("url"));
    assertEquals("sa", item(s.getJSONArray("properties"), "user").getString("value"));
  }

  @Test
  public void testsADatabaseConnection() throws Exception {
    String good = "{\"driverName\":\"org.h2.Driver\",\"url\":\"jdbc:h2:mem:i8Test\",\"password\":\"\","
        + "\"properties\":[{\"name\":\"user\",\"value\":\"sa\"}]}";
    assertTrue(call(200, "POST", DS + "/test", good).getJSONObject("item").getBoolean("ok"));
    // A failed connection test still answers 200; ok is false and cause holds the driver manager's
    // message for the URL it does not recognise.
    JSONObject bad = call(200, "POST", DS + "/test", good.replace("jdbc:h2:", "jdbc:i8:")).getJSONObject("item");
    assertFalse(bad.getBoolean("ok"));
    assertEquals("No suitable driver found for jdbc:i8:mem:i8Test", bad.getJSONArray("cause").getString(0));
  }

  @Test
  public void tenantMonitoringListsDataSources() throws Exception {
    // Tenant monitoring wraps its result in a body object, and each instance of a data source has
    // exactly server and state.
    JSONObject pool = item(call(200, "GET", "/tenant-monitoring/datasources", null).getJSONObject("body")
        .getJSONArray("items"), POOL);
    assertEquals("Generic", pool.getString("type"));
    JSONObject instance = pool.getJSONArray("instances").getJSONObject(0);
    assertEquals(2, instance.length());
    assertEquals("AdminServer", instance.getString("server"));
    assertEquals("Running", instance.getString("state"));
  }

  @Test
  public void tenantMonitoringGetsADataSource() throws Exception {
    // The single-item view adds details such as the driver version and current capacity; an
    // unknown name answers 404.
    JSONObject item = call(200, "GET", "/tenant-monitoring/datasources/" + POOL, null).getJSONObject("body").getJSONObject("item");
    JSONObject instance = item.getJSONArray("instances").getJSONObject(0);
    assertEquals("org.h2.Driver", instance.getString("VersionJDBCDriver"));
    assertTrue(instance.getInt("currCapacity") >= 1);
    call(404, "GET", "/tenant-monitoring/datasources/i8NoSuch", null);
  }

  @Test
  public void runtimeBeanOperationsThroughTheBeanTree() throws Exception {
    // testPool returns null on success and the failure text when the pool is suspended. A second
    // suspend is refused with 400, and the finally resumes the pool.
    assertTrue(call(200, "POST", RUNTIMES + POOL + "/testPool", "{}").isNull("return"));
    try {
      call(200, "POST", RUNTIMES + POOL + "/suspend", "{}");
      assertEquals("Suspended", call(200, "GET", RUNTIMES + POOL + "?fields=state", null).getString("state"));
      assertEquals("Data source i8Pool is Suspended.", call(200, "POST", RUNTIMES + POOL + "/testPool", "{}").getString("return"));
      call(400, "POST", RUNTIMES + POOL + "/suspend", "{}");
    } finally {
      call(200, "POST", RUNTIMES + POOL + "/resume", "{}");
    }
  }
}
