/*
 * Exercises server life-cycle operations through the admin web app, with a second copy of the web
 * app running in the same JVM as the managed server. Setup starts the admin, boots the managed
 * copy on a free port, and then registers it and an unreachable server in the admin's
 * configuration in one edit session. The managed copy gets its name, port and admin URL from
 * system properties that are set only while it starts. Each test first calls ensure to drive the
 * managed server into the state it needs, so the tests do not depend on run order. Teardown shuts
 * both servers down, deletes them and restores the delay property.
 */
package weblogic.management.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static weblogic.management.rest.WebAppServer.item;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Server life cycle (bean tree and /wls), server jobs, and the server-runtime fan-out and delegation.
 * The managed server i6ms1 is a second instance of the web app in its own class loader (so its own
 * stand-in domain); i6ghost is configured on a port nobody listens on.
 */
public class ServerLifeCycleTest {
  private static final String MS = "i6ms1";
  private static final String GHOST = "i6ghost";
  /**
   * Ends with a slash so a server name, and then an operation or query, can be appended directly.
   */
  private static final String LC = "/weblogic/latest/domainRuntime/serverLifeCycleRuntimes/";
  private static final String SRT = "/weblogic/latest/domainRuntime/serverRuntimes";
  /**
   * Ends with a slash so an operation can be appended; the server resource itself is this path
   * without the slash.
   */
  private static final String WLS = "/wls/latest/servers/id/" + MS + "/";
  /**
   * Set to 100 for the whole class and put back to its earlier value, or cleared, in
   * stopManagedServer.
   */
  private static final String DELAY = "weblogic.LifeCycleDelayMillis";

  private static Server managed;
  private static int adminPort;
  private static int msPort;
  /**
   * The value DELAY had before setup, or null if it was unset.
   */
  private static String oldDelay;

  @BeforeClass
  public static void startManagedServer() throws Exception {
    // Starts the admin web app if it is not running yet, and answers its port; the managed server
    // then takes another free port.
    adminPort = WebAppServer.start();
    msPort = WebAppServer.freePort();
    // Read by the managed web app while it starts up, which tells it its name, its port and where
    // its admin is.
    Map<String, String> props = new HashMap<>();
    props.put("weblogic.Name", MS);
    props.put("weblogic.ListenPort", String.valueOf(msPort));
    props.put("weblogic.management.server", "http://localhost:" + adminPort);
    Map<String, String> saved = new HashMap<>();
    for (Map.Entry<String, String> p : props.entrySet()) {
      // System.setProperty answers the previous value, or null if there was none, so saved holds
      // exactly what the finally block must restore.
      saved.put(p.getKey(), System.setProperty(p.getKey(), p.getValue()));
    }
    try {
      WebAppContext context = new WebAppContext("src/main/webapp", "/management");
      // The web app's own classes are added to its classpath and loaded child-first, unlike the
      // admin's parent-first context, so the managed copy gets statics separate from the admin's.
      context.setExtraClasspath(Application.class.getProtectionDomain().getCodeSource().getLocation().getPath());
      context.setParentLoaderPriority(false);
      managed = WebAppServer.serve("localhost", msPort, context);
      managed.start(); // the servlet loads on startup and seeds the managed server's domain
    } finally {
      // Runs even if startup fails, so the admin and later tests never see the managed server's
      // name or port in the JVM properties; a saved null means the property was unset and is
      // cleared.
      for (Map.Entry<String, String> p : saved.entrySet()) {
        if (p.getValue() == null) {
          System.clearProperty(p.getKey());
        } else {
          System.setProperty(p.getKey(), p.getValue());
        }
      }
    }
    oldDelay = System.setProperty(DELAY, "100");
    // Both servers are created in one edit session; GHOST gets a fresh free port that nothing
    // binds, so calls to it cannot be answered.
    ok("POST", "/weblogic/latest/edit/changeManager/startEdit", "{}");
    ok("POST", "/weblogic/latest/edit/servers", "{\"name\":\"" + MS + "\",\"listenPort\":" + msPort + "}");
    ok("POST", "/weblogic/latest/edit/servers", "{\"name\":\"" + GHOST + "\",\"listenPort\":" + WebAppServer.freePort() + "}");
    ok("POST", "/weblogic/latest/edit/changeManager/activate", "{}");
  }

  @AfterClass
  public static void stopManagedServer() throws Exception {
    try {
      // Both servers are brought to SHUTDOWN before they are removed from the configuration in a
      // single edit session.
      ensure(MS, "SHUTDOWN");
      ensure(GHOST, "SHUTDOWN");
      ok("POST", "/weblogic/latest/edit/changeManager/startEdit", "{}");
      ok("DELETE", "/weblogic/latest/edit/servers/" + MS, null);
      ok("DELETE", "/weblogic/latest/edit/servers/" + GHOST, null);
      ok("POST", "/weblogic/latest/edit/changeManager/activate", "{}");
    } finally {
      if (oldDelay == null) {
        System.clearProperty(DELAY);
      } else {
        System.setProperty(DELAY, oldDelay);
      }
      managed.stop();
    }
  }

  private static WebAppServer.Reply call(String method, String path, String json) throws Exception {
    // Every call in this class is made as the weblogic user.
    return WebAppServer.call(method, path, "weblogic", json);
  }

  private static JSONObject ok(String method, String path, String json) throws Exception {
    WebAppServer.Reply r = call(method, path, json);
    // Accepts only 200 or 201, and the failure message carries the status and body; the body must
    // then parse as a JSON object.
    assertTrue(r.status + " " + r.body, r.status == 200 || r.status == 201);
    return new JSONObject(r.body);
  }

  private static String state(String server) throws Exception {
    // Reads the state from the life-cycle bean; links=none and the single field keep the reply to
    // that value.
    return ok("GET", LC + server + "?fields=state&links=none", null).getString("state");
  }

  /** The state the server's own runtime reports (domainRuntime/serverRuntimes fans out to it). */
  private static String runtimeState(String server) throws Exception {
    // Reads the state from the serverRuntimes collection instead of the life-cycle bean; item
    // fails the test if the server is not listed.
    return item(ok("GET", SRT + "?fields=name,state&links=none", null).getJSONArray("items"), server).getString("state");
  }

  /** Runs a bean-tree life-cycle operation, waiting for its task; answers the task. */
  private static JSONObject op(String server, String op) throws Exception {
    // Goes through ok, so an operation that the server rejects fails the test here.
    return ok("POST", LC + server + "/" + op, "{}");
  }

  /** Drives a server to SHUTDOWN, RUNNING or ADMIN. */
  private static void ensure(String server, String state) throws Exception {
    // For example, RUNNING to ADMIN runs forceShutdown, then start, then suspend, so every target
    // is reached from a clean shutdown; asking for the state the server is already in sends
    // nothing.
    String now = state(server);
    if (now.equals(state)) {
      return;
    }
    if (!now.equals("SHUTDOWN")) {
      op(server, "forceShutdown");
    }
    if (!state.equals("SHUTDOWN")) {
      op(server, "start");
      if (state.equals("ADMIN")) {
        op(server, "suspend");
      }
    }
  }

  private static String jobId(JSONObject reply) throws Exception {
    // Takes the last path segment of the first link; a link ending in /id/abc gives abc.
    String uri = reply.getJSONArray("links").getJSONObject(0).getString("uri");
    return uri.substring(uri.lastIndexOf('/') + 1);
  }

  private static String message(WebAppServer.Reply r) throws Exception {
    // The text of the first entry in the reply's messages array.
    return new JSONObject(r.body).getJSONArray("messages").getJSONObject(0).getString("message");
  }

  // ---------------------------------------------------------------- bean tree (T-33 to T-36)

  @Test
  public void startRunsTheServerAndItsRuntimeAnswers() throws Exception {
    ensure(MS, "SHUTDOWN");
    // The task only reports completed once the server is running, and its runtime then answers
    // under serverRuntimes.
    JSONObject task = op(MS, "start");
    assertEquals("TASK COMPLETED", task.getString("status"));
    assertEquals("RUNNING", state(MS));
    assertEquals(MS, ok("GET", SRT + "/" + MS + "?fields=name", null).getString("name"));
  }

  @Test
  public void shutdownAndForceShutdownStopTheServer() throws Exception {
    // Starts from ADMIN to show that a suspended server can be shut down.
    ensure(MS, "ADMIN");
    assertEquals("shutdown", op(MS, "shutdown").getString("operation"));
    // A stopped server's runtime is gone from serverRuntimes.
    assertEquals(404, call("GET", SRT + "/" + MS, null).status);
    op(MS, "start");
    assertEquals("RUNNING", runtimeState(MS));
    assertEquals("forceShutdown", op(MS, "forceShutdown").getString("operation"));
    assertEquals("SHUTDOWN", state(MS));
    // Shutting down an already stopped server is refused with 400 rather than ignored.
    WebAppServer.Reply r = call("POST", LC + MS + "/shutdown", "{}");
    assertEquals(400, r.status);
    assertTrue(r.body, message(r).contains("cannot be shut down in state SHUTDOWN"));
  }

  @Test
  public void suspendAndForceSuspendMoveTheServerToAdmin() throws Exception {
    ensure(MS, "RUNNING");
    op(MS, "suspend");
    assertEquals("ADMIN", state(MS));
    assertEquals("ADMIN", runtimeState(MS));
    // The server is resumed first so that forceSuspend also starts from RUNNING.
    op(MS, "resume");
    assertEquals("forceSuspend", op(MS, "forceSuspend").getString("operation"));
    assertEquals("ADMIN", state(MS));
  }

  @Test
  public void resumeRunsASuspendedServer() throws Exception {
    ensure(MS, "ADMIN");
    op(MS, "resume");
    assertEquals("RUNNING", state(MS));
    assertEquals("RUNNING", runtimeState(MS));
    // Resuming a server that is already RUNNING is refused.
    assertEquals(400, call("POST", LC + MS + "/resume", "{}").status);
  }

  // ---------------------------------------------------------------- /wls server operations (W-06 to W-10)

  @Test
  public void wlsStartWaitsForTheJob() throws Exception {
    ensure(MS, "SHUTDOWN");
    // Without __detached the /wls call waits for the job and answers it with status completed.
    JSONObject item = ok("POST", WLS + "start", null).getJSONObject("item");
    assertEquals("completed", item.getString("status"));
    assertEquals("start", item.getString("operation"));
    assertEquals("running", ok("GET", WLS.substring(0, WLS.length() - 1), null).getJSONObject("item").getString("state"));
  }

  @Test
  public void wlsDetachedRestartStartsTheServerAfterItsShutdown() throws Exception {
    ensure(MS, "RUNNING");
    // A detached restart answers 202 at once, with a link to the shutdown job it began with.
    WebAppServer.Reply r = call("POST", WLS + "restart?__detached=true", null);
    assertEquals(r.body, 202, r.status);
    // Drops the server name and the one separator character after it, then parses the number after
    // the first '-'; an id of the form MS + ":x-4" gives after = 4.
    String shutdown = jobId(new JSONObject(r.body)).substring(MS.length() + 1);
    int after = Integer.parseInt(shutdown.substring(shutdown.indexOf('-') + 1));
    boolean restarted = false;
    // Polls up to 100 times at 200 ms, about 20 s, for a completed start task whose number exceeds
    // after; substring(6) skips "start-", and comparing the numbers rules out earlier start tasks.
    for (int i = 0; i < 100 && !restarted; i++) {
      Thread.sleep(200);
      JSONArray tasks = ok("GET", LC + MS + "/tasks?fields=name,status&links=none", null).getJSONArray("items");
      for (int t = 0; t < tasks.length(); t++) {
        String name = tasks.getJSONObject(t).getString("name");
        restarted |= name.startsWith("start-") && Integer.parseInt(name.substring(6)) > after
            && "TASK COMPLETED".equals(tasks.getJSONObject(t).getString("status"));
      }
    }
    assertTrue(restarted);
    assertEquals("RUNNING", state(MS));
  }

  @Test
  public void wlsSuspendOnlyARunningServer() throws Exception {
    ensure(MS, "RUNNING");
    JSONObject reply = ok("POST", WLS + "suspend", null);
    assertEquals("Suspended server " + MS + ".", reply.getJSONArray("messages").getJSONObject(0).getString("message"));
    // The server is now in ADMIN, so a second suspend answers 400, with the state in lower case in
    // the message.
    WebAppServer.Reply r = call("POST", WLS + "suspend", null);
    assertEquals(400, r.status);
    assertEquals("Server " + MS + " cannot be suspended in its current state admin.", message(r));
  }

  @Test
  public void wlsResumeRunsASuspendedServer() throws Exception {
    ensure(MS, "ADMIN");
    assertEquals("resume", ok("POST", WLS + "resume", null).getJSONObject("item").getString("operation"));
    assertEquals("RUNNING", state(MS));
  }

  @Test
  public void wlsShutdownWaitsForTheJob() throws Exception {
    ensure(MS, "RUNNING");
    JSONObject item = ok("POST", WLS + "shutdown", null).getJSONObject("item");
    assertEquals("shutdown", item.getString("operation"));
    assertEquals("SHUTDOWN", state(MS));
  }

  // ---------------------------------------------------------------- /wls jobs (W-13 to W-15)

  @Test
  public void wlsJobsListServerAndDeploymentJobs() throws Exception {
    ensure(MS, "RUNNING");
    // A detached suspend answers its job link; the job list must show that id along with
    // deployment jobs.
    String id = jobId(new JSONObject(call("POST", WLS + "suspend?__detached=true", null).body));
    JSONObject jobs = ok("GET", "/wls/latest/jobs", null);
    assertTrue(jobs.toString().contains("\"id\":\"" + id + "\""));
    assertTrue(jobs.toString().contains("\"rel\":\"deployment\""));
  }

  @Test
  public void wlsServerJobsListTheLifeCycleTasks() throws Exception {
    ensure(MS, "ADMIN");
    // A detached resume must be listed among the server jobs with type server.
    String id = jobId(new JSONObject(call("POST", WLS + "resume?__detached=true", null).body));
    JSONArray jobs = ok("GET", "/wls/latest/jobs/server", null).getJSONArray("items");
    boolean found = false;
    for (int i = 0; i < jobs.length(); i++) {
      found |= id.equals(jobs.getJSONObject(i).getString("id")) && "server".equals(jobs.getJSONObject(i).getString("type"));
    }
    assertTrue(found);
  }

  @Test
  public void wlsServerJobWaitsForCompletion() throws Exception {
    ensure(MS, "RUNNING");
    // A forced shutdown is started detached, and waitForCompletion makes the GET block until the
    // job ends.
    WebAppServer.Reply r = call("POST", WLS + "shutdown?force=true&__detached=true", null);
    assertEquals(202, r.status);
    JSONObject job = ok("GET", "/wls/latest/jobs/server/id/" + jobId(new JSONObject(r.body)) + "?waitForCompletion=true", null)
        .getJSONObject("item");
    assertEquals("completed", job.getString("status"));
    assertEquals("force shutdown", job.getString("operation"));
    // An unknown job id on a known server answers 404.
    assertEquals(404, call("GET", "/wls/latest/jobs/server/id/" + MS + ":nosuch-1", null).status);
  }

  // ---------------------------------------------------------------- fan-out and delegation (T-37 to T-39)

  @Test
  public void serverRuntimesAnswerFromEachServerAndMerge() throws Exception {
    ensure(MS, "RUNNING");
    // Asks for each server runtime's name and for its JVMRuntime's name and current heap size.
    JSONObject found = ok("POST", "/weblogic/latest/domainRuntime/search", "{\"fields\":[],\"links\":[],\"children\":"
        + "{\"serverRuntimes\":{\"fields\":[\"name\"],\"links\":[],\"children\":{\"JVMRuntime\":{\"fields\":[\"name\","
        + "\"heapSizeCurrent\"],\"links\":[]}}}}}");
    JSONArray servers = found.getJSONObject("serverRuntimes").getJSONArray("items");
    // item fails the test unless the admin server answered too.
    item(servers, "AdminServer");
    JSONObject jvm = item(servers, MS).getJSONObject("JVMRuntime"); // only the managed server's own process has it
    assertEquals(MS, jvm.getString("name"));
    assertTrue(jvm.getLong("heapSizeCurrent") > 0);
    // mergeCollection collapses all servers into one item: name lists every value and listenPort
    // keeps the largest, which is at least msPort because the managed server is included.
    JSONObject merged = ok("POST", "/weblogic/latest/domainRuntime/search", "{\"children\":{\"serverRuntimes\":"
        + "{\"mergeCollection\":true,\"fields\":[{\"name\":\"name\",\"values\":true},{\"name\":\"listenPort\",\"max\":true}]}}}")
        .getJSONObject("serverRuntimes").getJSONArray("items").getJSONObject(0);
    String names = merged.getJSONObject("name").getJSONArray("values").toString();
    assertTrue(names, names.contains("AdminServer") && names.contains(MS));
    assertTrue(merged.getJSONObject("listenPort").getInt("max") >= msPort);
    // a batchSize below 1 reaches every server, as the unlimited -1 does
    names = ok("GET", SRT + "?batchSize=0&fields=name&links=none", null).toString();
    assertTrue(names, names.contains("AdminServer") && names.contains(MS));
  }

  @Test
  public void fanOutReportsFailedServersAndAbortsOnABadRequest() throws Exception {
    ensure(MS, "RUNNING");
    // applicationRuntimes under a merged collection has no merge rule, so the whole search is
    // refused with 400 instead of returning partial results.
    WebAppServer.Reply r = call("POST", "/weblogic/latest/domainRuntime/search", "{\"children\":{\"serverRuntimes\":"
        + "{\"mergeCollection\":true,\"fields\":[{\"name\":\"name\",\"values\":true}],\"children\":{\"applicationRuntimes\":{}}}}}");
    assertEquals(400, r.status);
    assertEquals("applicationRuntimes has no collection merge rule.", message(r));
    // i6ghost is marked running, but nothing answers at its URL
    assertEquals(202, call("POST", LC + GHOST + "/start?requestMaxWaitMillis=0", "{}").status);
    for (int i = 0; i < 50 && !state(GHOST).equals("RUNNING"); i++) {
      Thread.sleep(100);
    }
    try {
      // With a 2000 ms limit, the ghost's entry reports 504 while the managed server still answers
      // in the same list.
      JSONArray items = ok("GET", SRT + "?fields=name&links=none&requestMaxWaitMillis=2000", null).getJSONArray("items");
      assertEquals(504, item(items, GHOST).getInt("httpStatus"));
      item(items, MS);
    } finally {
      // GHOST is forced down even if an assertion fails, so later fan-outs do not wait on a server
      // that cannot answer.
      op(GHOST, "forceShutdown");
    }
  }

  @Test
  public void serverRuntimeCallsAreDelegatedToTheServer() throws Exception {
    ensure(MS, "RUNNING");
    // The managed server answers, but the links point back at the admin's URL.
    JSONObject jvm = ok("GET", SRT + "/" + MS + "/JVMRuntime", null);
    assertEquals(MS, jvm.getString("name"));
    assertTrue(jvm.toString(), jvm.toString().contains(
        (":" + adminPort + "/management/weblogic/latest/domainRuntime/serverRuntimes/" + MS + "/JVMRuntime").replace("/", "\\/")));
    JSONObject found = ok("POST", SRT + "/" + MS + "/search", "{\"fields\":[\"listenPort\"],\"links\":[]}");
    // The port shows the search was answered by the managed server itself.
    assertEquals(msPort, found.getInt("listenPort"));
    assertEquals(404, call("GET", SRT + "/nosuch/JVMRuntime", null).status);
  }

  @Test
  public void domainRuntimeReachesTheServersOwnBeans() throws Exception {
    ensure(MS, "RUNNING");
    // The /wls item has a heap size read from the managed server's own runtime.
    JSONObject server = ok("GET", "/wls/latest/servers/id/" + MS, null).getJSONObject("item");
    assertTrue(server.toString(), server.getLong("heapSizeCurrent") > 0);
    JSONArray metrics = ok("GET", "/elasticity-monitoring/metrics/jvm-memory", null).getJSONArray("elasticityMetrics");
    assertTrue(metrics.toString(), metrics.toString().contains("\"server\":\"" + MS + "\""));
  }

  @Test
  public void fanoutSearchServerRuntimesNestsBatches() throws Exception {
    ensure(MS, "RUNNING");
    // The replace turns the managed entry into one that carries a nested fanout to itself before
    // its closing brace, so the managed server runs its own fan-out.
    String ms = "{\"server\":\"" + MS + "\",\"url\":\"http://localhost:" + msPort + "\"}";
    JSONObject body = ok("POST", "/weblogic/latest/fanoutSearchServerRuntimes", "{\"fanout\":{\"maxWait\":20000,\"servers\":["
        + "{\"server\":\"AdminServer\",\"url\":\"http://localhost:" + adminPort + "\"},"
        + ms.replace("}", ",\"fanout\":{\"maxWait\":10000,\"servers\":[" + ms + "]}}") + "]},"
        + "\"requestBody\":{\"fields\":[\"name\",\"listenPort\"],\"links\":[]},\"queryParams\":{}}");
    JSONArray items = body.getJSONObject("response").getJSONArray("items");
    // One item per top-level server; the nested fan-out does not add items.
    assertEquals(2, items.length());
    for (int i = 0; i < 2; i++) {
      JSONObject item = items.getJSONObject(i);
      assertEquals(item.getString("server"), item.getJSONObject("response").getString("name"));
    }
    JSONArray stats = body.getJSONObject("statistics").getJSONArray("servers");
    // The second entry in statistics belongs to the managed server and carries the statistics of
    // its own nested fan-out.
    assertTrue(stats.toString(), stats.getJSONObject(1).has("statistics")); // the managed server's own fan-out
  }
}
