/*
 * Deploys small archives, built once at class setup, through both the bean-tree API and the /wls
 * API. It checks the runtime, job and tenant-monitoring views of the results. buildArchives writes
 * a war, a second war with a renamed servlet, an EJB jar and two library jars that differ only in
 * implementation version into a temporary directory. upload posts these archives as multipart
 * forms. Each test deploys under its own names and removes what it deployed at its end.
 */
package weblogic.management.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.codehaus.jettison.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** Deployments of a small war, EJB jar and library in both APIs (T-19 to T-32, W-16 to W-38, M-05, M-06). */
public class DeploymentTest {
  /**
   * Roots of the two APIs: BT is the bean tree, DM its deployment manager under domainRuntime, and
   * WLS the /wls deployments resource.
   */
  private static final String BT = "/weblogic/latest";
  private static final String DM = BT + "/domainRuntime/deploymentManager";
  private static final String WLS = "/wls/latest/deployments";
  /**
   * The servlet I7Servlet is read back from the runtime, and the resource reference jdbc/i7ds
   * shows up as a bindable of the /wls application.
   */
  private static final String WEB_XML = "<web-app><servlet><servlet-name>I7Servlet</servlet-name>"
      + "<servlet-class>i7.Hello</servlet-class></servlet><resource-ref><res-ref-name>jdbc/i7ds</res-ref-name>"
      + "<res-type>javax.sql.DataSource</res-type></resource-ref></web-app>";
  /**
   * A single stateless session bean, so the jar deploys as an EJB module.
   */
  private static final String EJB_XML = "<ejb-jar><enterprise-beans><session><ejb-name>I7Counter</ejb-name>"
      + "<ejb-class>i7.Counter</ejb-class><session-type>Stateless</session-type></session></enterprise-beans></ejb-jar>";

  private static File war;
  private static File war2;
  private static File ejb;
  private static File lib;
  private static File lib2;

  @BeforeClass
  public static void buildArchives() throws Exception {
    // A fresh temporary directory holds all archives; the bean-tree test also places a renamed
    // copy of the war there.
    File dir = Files.createTempDirectory("i7deploy").toFile();
    war = archive(new File(dir, "i7web.war"), "WEB-INF/web.xml", WEB_XML, null);
    // war2 differs only in the servlet name, so a redeploy with it shows up in the runtime's
    // servlet list.
    war2 = archive(new File(dir, "i7web2.war"), "WEB-INF/web.xml", WEB_XML.replace("I7Servlet", "I7Servlet2"), null);
    ejb = archive(new File(dir, "i7ejb.jar"), "META-INF/ejb-jar.xml", EJB_XML, null);
    // The manifest makes the jar a library named i7lib, with specification version 1.0 and
    // implementation version 1.0.1.
    Manifest mf = new Manifest();
    mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    mf.getMainAttributes().put(Attributes.Name.EXTENSION_NAME, "i7lib");
    mf.getMainAttributes().put(Attributes.Name.SPECIFICATION_VERSION, "1.0");
    mf.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, "1.0.1");
    lib = archive(new File(dir, "i7lib-test.jar"), "i7/readme.txt", "i7", mf);
    // lib has already been written and closed, so this change affects only lib2. Its
    // implementation version 1.0.2 shows that a redeploy replaced the library.
    mf.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, "1.0.2");
    lib2 = archive(new File(dir, "i7lib-test2.jar"), "i7/readme.txt", "i7", mf);
  }

  /**
   * Writes a jar with one text entry and, when mf is not null, that manifest; try-with-resources
   * closes the stream before the file is returned.
   */
  private static File archive(File f, String entry, String text, Manifest mf) throws Exception {
    try (JarOutputStream out = mf == null ? new JarOutputStream(new FileOutputStream(f))
        : new JarOutputStream(new FileOutputStream(f), mf)) {
      out.putNextEntry(new ZipEntry(entry));
      out.write(text.getBytes(StandardCharsets.UTF_8));
    }
    return f;
  }

  /**
   * Returns the reply with its status for the test to check; ok instead passes an expected status
   * and returns the parsed body.
   */
  private static WebAppServer.Reply call(String method, String path, String json) throws Exception {
    return WebAppServer.call(method, path, "weblogic", json);
  }

  private static JSONObject ok(int status, String method, String path, String json) throws Exception {
    return WebAppServer.call(status, method, path, "weblogic", json);
  }

  /**
   * /wls jobs nest their state as status inside item, while bean-tree jobs carry state at the top
   * level.
   */
  private static String state(JSONObject job) throws Exception {
    return job.has("item") ? job.getJSONObject("item").getString("status") : job.getString("state");
  }

  /** A multipart POST of name and value pairs; a File value sends that file. */
  private static WebAppServer.Reply upload(String path, String user, Object... parts) throws Exception {
    // The boundary frames every part and must match the one named in the content type below.
    String boundary = "i7boundary";
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // parts must alternate field name and value, so the loop steps by two.
    for (int i = 0; i < parts.length; i += 2) {
      boolean file = parts[i + 1] instanceof File;
      // A File value adds a filename to the part header and sends the file's bytes; any other
      // value sends its string form in UTF-8.
      out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + parts[i] + "\""
          + (file ? "; filename=\"" + ((File) parts[i + 1]).getName() + "\"" : "") + "\r\n\r\n")
          .getBytes(StandardCharsets.UTF_8));
      out.write(file ? Files.readAllBytes(((File) parts[i + 1]).toPath())
          : parts[i + 1].toString().getBytes(StandardCharsets.UTF_8));
      out.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }
    // The final boundary ends with -- to close the multipart body.
    out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    HttpURLConnection c = WebAppServer.open("POST", path, user, "application/json");
    byte[] answer = WebAppServer.exchange(c, "multipart/form-data; boundary=" + boundary, out.toByteArray());
    return new WebAppServer.Reply(c.getResponseCode(), new String(answer, StandardCharsets.UTF_8));
  }

  @Test
  public void beanTreeDeploysRunsAndUndeploysAnApplication() throws Exception {
    // T-19 deploy from a server path
    File copy = new File(war.getParentFile(), "i7bt.war");
    // Deploying a copy lets the test delete the archive later without touching the shared war.
    Files.copy(war.toPath(), copy.toPath());
    JSONObject job = ok(201, "POST", BT + "/edit/appDeployments", "{\"name\":\"i7bt\",\"sourcePath\":\""
        + copy.getPath() + "\",\"targets\":[{\"identity\":[\"servers\",\"AdminServer\"]}]}");
    // The create answers 201 with a deployment job that has already completed.
    assertEquals("STATE_COMPLETED", state(job));
    JSONObject servlets = ok(200, "GET", BT + "/serverRuntime/applicationRuntimes/i7bt/componentRuntimes/i7bt/servlets", null);
    assertEquals("I7Servlet", servlets.getJSONArray("items").getJSONObject(0).getString("servletName"));
    // T-30 stop and start
    String app = DM + "/appDeploymentRuntimes/i7bt";
    // Stopping removes the application runtime, so the runtime GET answers 404 until start on
    // AdminServer brings it back.
    assertEquals("stop", ok(200, "POST", app + "/stop", "{}").getString("operationType"));
    assertEquals(404, call("GET", BT + "/serverRuntime/applicationRuntimes/i7bt", null).status);
    assertEquals("STATE_COMPLETED", state(ok(200, "POST", app + "/start", "{\"targets\":[\"AdminServer\"]}")));
    assertEquals(200, call("GET", BT + "/serverRuntime/applicationRuntimes/i7bt", null).status);
    // T-22 redeploy in place, T-24 update
    assertEquals("redeploy", ok(200, "POST", BT + "/edit/appDeployments/i7bt/redeploy", "{}").getString("operationType"));
    JSONObject update = ok(200, "POST", BT + "/edit/appDeployments/i7bt/update", "{}");
    assertEquals("update", update.getString("operationType"));
    // T-32 follow a job
    JSONObject followed = ok(200, "GET", DM + "/deploymentProgressObjects/" + update.getString("name"), null);
    // The update job is followed by its name under deploymentProgressObjects.
    assertEquals("success", followed.getString("progress"));
    // a redeploy whose archive is gone answers its failed job with the reason
    copy.delete();
    // With its archive deleted, a redeploy still answers 200, but the job's messages give the
    // reason it failed.
    assertTrue(ok(200, "POST", app + "/redeploy", "{\"targets\":[]}").getJSONArray("messages").toString()
        .contains("Cannot redeploy i7bt"));
    // T-21 undeploy
    ok(200, "DELETE", BT + "/edit/appDeployments/i7bt", null);
    // Deleting the configuration bean undeploys the application, so the domain configuration no
    // longer has it.
    assertEquals(404, call("GET", BT + "/domainConfig/appDeployments/i7bt", null).status);
  }

  @Test
  public void beanTreeUploadsAndRedeploysByUpload() throws Exception {
    // T-20 upload and deploy: the archive and a generated plan land in the upload directory
    WebAppServer.Reply r = upload(BT + "/edit/appDeployments", "deployer", "model", "{\"name\":\"i7btup\"}",
        "sourcePath", war);
    // The upload runs as deployer; the model part names the deployment and the sourcePath part
    // carries the war.
    assertEquals(r.body, 201, r.status);
    JSONObject bean = ok(200, "GET", BT + "/domainConfig/appDeployments/i7btup", null);
    // absolutePlanPath is set and ends in Plan.xml even though the upload carried no plan.
    assertTrue(bean.getString("absolutePlanPath"), bean.getString("absolutePlanPath").endsWith("Plan.xml"));
    String servlets = BT + "/serverRuntime/applicationRuntimes/i7btup/componentRuntimes/i7btup/servlets?fields=servletName";
    assertTrue(ok(200, "GET", servlets, null).toString().contains("\"I7Servlet\""));
    // T-23 upload and redeploy a new version: the runtime shows the new war's servlets
    r = upload(BT + "/edit/appDeployments/i7btup/redeploy", "deployer", "model", "{\"archiveVersion\":\"v2\"}",
        "sourcePath", war2);
    assertEquals(r.body, 200, r.status);
    assertTrue(ok(200, "GET", servlets, null).toString().contains("\"I7Servlet2\""));
    bean = ok(200, "GET", BT + "/domainConfig/appDeployments/i7btup", null);
    // The archiveVersion v2 from the model part appears in the new source path as i7btup-v2.
    assertTrue(bean.getString("sourcePath"), bean.getString("sourcePath").contains("i7btup-v2"));
    ok(200, "DELETE", BT + "/edit/appDeployments/i7btup", null);
  }

  @Test
  public void beanTreeDeploysLibraries() throws Exception {
    // T-25 deploy from a path, T-28 redeploy in place, T-27 undeploy
    ok(201, "POST", BT + "/edit/libraries", "{\"name\":\"i7btlib\",\"sourcePath\":\"" + lib.getPath() + "\"}");
    JSONObject bean = ok(200, "GET", BT + "/domainConfig/libraries/i7btlib", null);
    assertEquals("i7btlib#1.0@1.0.1", bean.getString("applicationIdentifier"));
    assertEquals("STATE_COMPLETED", state(ok(200, "POST", BT + "/edit/libraries/i7btlib/redeploy", "{}")));
    ok(200, "DELETE", BT + "/edit/libraries/i7btlib", null);
    // After the delete the library runtime is gone.
    assertEquals(404, call("GET", BT + "/serverRuntime/libraryRuntimes/i7btlib", null).status);
    // T-26 upload and deploy, T-29 upload and redeploy
    WebAppServer.Reply r = upload(BT + "/edit/libraries", "weblogic", "model", "{\"name\":\"i7btuplib\"}", "sourcePath", lib);
    assertEquals(r.body, 201, r.status);
    assertEquals("1.0.1", ok(200, "GET", BT + "/serverRuntime/libraryRuntimes/i7btuplib", null)
        .getString("implementationVersion"));
    // This redeploy upload carries only the new jar and no model part; the runtime's
    // implementation version moves from 1.0.1 to 1.0.2.
    r = upload(BT + "/edit/libraries/i7btuplib/redeploy", "weblogic", "sourcePath", lib2);
    assertEquals(r.body, 200, r.status);
    assertEquals("1.0.2", ok(200, "GET", BT + "/serverRuntime/libraryRuntimes/i7btuplib", null)
        .getString("implementationVersion"));
    ok(200, "DELETE", BT + "/edit/libraries/i7btuplib", null);
  }

  @Test
  public void deploymentManagerOperations() throws Exception {
    // T-31: distribute leaves the application prepared; manager and runtime operations; libraries
    ok(200, "POST", DM + "/distribute", "{\"name\":\"i7dm\",\"applicationPath\":\"" + ejb.getPath() + "\"}");
    String stateCall = BT + "/domainRuntime/appRuntimeStateRuntime/getCurrentState";
    String which = "{\"appName\":\"i7dm\",\"target\":\"AdminServer\"}";
    // distribute deploys without starting, so i7dm on AdminServer stays STATE_PREPARED until the
    // redeploy makes it STATE_ACTIVE.
    assertEquals("STATE_PREPARED", ok(200, "POST", stateCall, which).getString("return"));
    assertEquals("STATE_COMPLETED", state(ok(200, "POST", DM + "/redeploy", "{\"name\":\"i7dm\"}")));
    assertEquals("STATE_ACTIVE", ok(200, "POST", stateCall, which).getString("return"));
    // update, redeploy and undeploy are offered both on the manager with a name and on the
    // application's own runtime bean; after undeploy that bean answers 404.
    assertEquals("update", ok(200, "POST", DM + "/appDeploymentRuntimes/i7dm/update", "{}").getString("operationType"));
    ok(200, "POST", DM + "/update", "{\"name\":\"i7dm\"}");
    ok(200, "POST", DM + "/appDeploymentRuntimes/i7dm/redeploy", "{}");
    ok(200, "POST", DM + "/appDeploymentRuntimes/i7dm/undeploy", "{}");
    assertEquals(404, call("GET", DM + "/appDeploymentRuntimes/i7dm", null).status);
    // deploymentOptions with library true deploys the jar as a library. It is then listed under
    // libDeploymentRuntimes with the manifest's specification version 1.0.
    ok(200, "POST", DM + "/deploy", "{\"name\":\"i7dmlib\",\"applicationPath\":\"" + lib.getPath()
        + "\",\"deploymentOptions\":{\"library\":\"true\"}}");
    assertEquals("1.0", ok(200, "GET", DM + "/libDeploymentRuntimes/i7dmlib", null).getString("specificationVersion"));
    ok(200, "POST", DM + "/libDeploymentRuntimes/i7dmlib/redeploy", "{}");
    ok(200, "POST", DM + "/libDeploymentRuntimes/i7dmlib/undeploy", "{}");
    // An application created through the edit tree can be undeployed by name through the manager,
    // which also removes its configuration bean.
    ok(201, "POST", BT + "/edit/appDeployments", "{\"name\":\"i7dm2\",\"sourcePath\":\"" + war.getPath() + "\"}");
    ok(200, "POST", DM + "/undeploy", "{\"name\":\"i7dm2\"}");
    assertEquals(404, call("GET", BT + "/domainConfig/appDeployments/i7dm2", null).status);
  }

  @Test
  public void deploymentInAnEditSessionWaitsForItsActivation() throws Exception {
    String cm = BT + "/edit/changeManager";
    // While the caller holds an edit session, the create answers 202 with a pending job, and the
    // bean stays out of domainConfig until activate.
    ok(200, "POST", cm + "/startEdit", "{}");
    JSONObject job = ok(202, "POST", BT + "/edit/appDeployments", "{\"name\":\"i7pending\",\"sourcePath\":\""
        + war.getPath() + "\"}");
    assertEquals(404, call("GET", BT + "/domainConfig/appDeployments/i7pending", null).status);
    ok(200, "POST", cm + "/activate", "{}");
    // After activation the pending job reports success.
    assertEquals("success", ok(200, "GET", DM + "/deploymentProgressObjects/" + job.getString("name"), null)
        .getString("progress"));
    // cancelling the edit session fails the waiting task
    ok(200, "POST", cm + "/startEdit", "{}");
    // A delete in a new session is pending too. cancelEdit fails its job with a message containing
    // cancelled. The deployment, never removed, is then deleted outside any session.
    job = ok(202, "DELETE", BT + "/edit/appDeployments/i7pending", null);
    ok(200, "POST", cm + "/cancelEdit", "{}");
    JSONObject failed = ok(200, "GET", DM + "/deploymentProgressObjects/" + job.getString("name"), null);
    assertEquals("failed", failed.getString("progress"));
    assertTrue(failed.toString(), failed.getJSONArray("messages").toString().contains("cancelled"));
    ok(200, "DELETE", BT + "/edit/appDeployments/i7pending", null);
  }

  @Test
  public void refusesIncompleteDeploymentsAndUploadsByMonitors() throws Exception {
    // A missing name, a missing source path and a nonexistent /wls deployment path are each
    // refused with 400 and a message saying what is wrong.
    WebAppServer.Reply r = call("POST", BT + "/edit/appDeployments", "{\"sourcePath\":\"" + war.getPath() + "\"}");
    assertEquals(400, r.status);
    assertTrue(r.body, r.body.contains("The name of the deployment is missing."));
    r = call("POST", BT + "/edit/libraries", "{\"name\":\"i7nosource\"}");
    assertEquals(400, r.status);
    assertTrue(r.body, r.body.contains("The source path of the deployment is missing."));
    r = call("POST", WLS + "/application", "{\"name\":\"i7nofile\",\"deploymentPath\":\"/i7/none.war\"}");
    assertEquals(400, r.status);
    assertTrue(r.body, r.body.contains("does not exist"));
    // Uploads by the monitor user are refused with 403 in both APIs.
    assertEquals(403, upload(BT + "/edit/appDeployments", "monitor", "model", "{\"name\":\"i7mon\"}", "sourcePath", war).status);
    assertEquals(403, upload(WLS + "/application", "monitor", "model", "{\"name\":\"i7mon\"}", "deployment", war).status);
  }

  @Test
  public void wlsDeploysRunsAndUndeploysApplications() throws Exception {
    // W-21 deploy from a path, W-18/W-20 lists, W-23 get
    ok(201, "POST", WLS + "/application", "{\"name\":\"i7wls\",\"deploymentPath\":\"" + war.getPath() + "\"}");
    // The /wls list shows each deployment's name and state, in lower case.
    assertTrue(ok(200, "GET", WLS, null).toString().contains("\"name\":\"i7wls\",\"state\":\"active\""));
    assertTrue(ok(200, "GET", WLS + "/application", null).toString().contains("I7Servlet"));
    String app = WLS + "/application/id/i7wls";
    JSONObject item = ok(200, "GET", app, null).getJSONObject("item");
    assertEquals("I7Servlet", item.getJSONArray("servlets").getJSONObject(0).getString("servletName"));
    // W-29 stop, W-28 start
    assertEquals("completed", state(ok(200, "POST", app + "/stop", "{}")));
    // Stopping completes its job and leaves the application prepared rather than active.
    assertEquals("prepared", ok(200, "GET", app, null).getJSONObject("item").getString("state"));
    assertEquals("start", ok(200, "POST", app + "/start", "{}").getJSONObject("item").getString("operation"));
    // W-25 redeploy in place, W-27 update
    assertEquals("redeploy", ok(200, "POST", app + "/redeploy", "{}").getJSONObject("item").getString("operation"));
    JSONObject update = ok(200, "POST", app + "/update", "{}");
    assertEquals("update", update.getJSONObject("item").getString("operation"));
    // W-16 list deployment jobs, W-17 get one
    String id = update.getJSONObject("item").getString("id");
    // The job id taken from the update reply appears in the deployment job list and can also be
    // fetched on its own.
    assertTrue(ok(200, "GET", "/wls/latest/jobs/deployment", null).toString().contains(id));
    assertEquals("completed", state(ok(200, "GET", "/wls/latest/jobs/deployment/id/" + id, null)));
    // W-24 undeploy
    ok(200, "DELETE", app, null);
    // After the delete the application resource answers 404.
    assertEquals(404, call("GET", app, null).status);
  }

  @Test
  public void wlsUploadsInspectsAndBindsApplications() throws Exception {
    // W-22 upload and deploy (a plan is generated)
    WebAppServer.Reply r = upload(WLS + "/application", "deployer", "model", "{\"name\":\"i7wlsup\"}", "deployment", war);
    // In /wls the uploaded archive goes in a part named deployment rather than sourcePath.
    assertEquals(r.body, 201, r.status);
    String app = WLS + "/application/id/i7wlsup";
    // W-30 read bindables, W-31 change them (written to the plan)
    String bindables = ok(200, "GET", app + "/bindables", null).toString();
    // The serialized JSON writes the slash as \/, hence the search for jdbc\\/i7ds.
    assertTrue(bindables, bindables.contains("jdbc\\/i7ds"));
    // The bindable path runs from the war's configuration module through its web descriptor to the
    // resource description of jdbc/i7ds. The new JNDI name jdbc/i7real is then read back from the
    // bindables.
    String path = "[{\"name\":\"i7web.war\",\"type\":\"AppDeploymentConfigurationModuleMBean\"},"
        + "{\"name\":\"WebAppDescriptor\",\"type\":\"DescriptorMBean\"},"
        + "{\"name\":\"jdbc/i7ds\",\"type\":\"ResourceDescriptionBean\"}]";
    ok(200, "POST", app + "/bindables", "{\"bindables\":[{\"name\":\"JNDIName\",\"jndiName\":\"jdbc/i7real\",\"path\":"
        + path + "}]}");
    assertTrue(ok(200, "GET", app + "/bindables", null).toString().contains("jdbc\\/i7real"));
    // W-26 upload and redeploy
    r = upload(app + "/redeploy", "deployer", "deployment", war, "archiveVersion", "2");
    // Here the file part comes before archiveVersion; version 2 shows up in the application as
    // i7wlsup-2.
    assertEquals(r.body, 200, r.status);
    assertTrue(ok(200, "GET", app, null).toString().contains("i7wlsup-2"));
    // W-19 inspect an archive
    JSONObject inspected = ok(200, "POST", WLS + "/inspect", "{\"deploymentPath\":\"" + lib.getPath() + "\"}")
        .getJSONObject("item");
    // Inspecting the library jar reports its deployment type and the manifest's implementation
    // version.
    assertEquals("library", inspected.getString("deploymentType"));
    assertEquals("1.0.1", inspected.getString("implVersion"));
    ok(200, "DELETE", app, null);
  }

  @Test
  public void wlsDeploysLibraries() throws Exception {
    // W-33 deploy from a path, W-35 get, W-32 list, W-37 redeploy in place
    ok(201, "POST", WLS + "/library", "{\"name\":\"i7wlslib\",\"deploymentPath\":\"" + lib.getPath() + "\"}");
    // specVersion comes from the manifest's specification version.
    assertEquals("1.0", ok(200, "GET", WLS + "/library/id/i7wlslib", null).getJSONObject("item").getString("specVersion"));
    assertTrue(ok(200, "GET", WLS + "/library", null).toString().contains("i7wlslib"));
    assertEquals("redeploy", ok(200, "POST", WLS + "/library/id/i7wlslib/redeploy", "{}").getJSONObject("item")
        .getString("operation"));
    // W-36 undeploy
    ok(200, "DELETE", WLS + "/library/id/i7wlslib", null);
    assertEquals(404, call("GET", WLS + "/library/id/i7wlslib", null).status);
    // W-34 upload and deploy, W-38 upload and redeploy (part "deployment")
    WebAppServer.Reply r = upload(WLS + "/library", "weblogic", "model", "{\"name\":\"i7wlsuplib\"}", "deployment", lib);
    // A /wls library upload sends the jar as the deployment part; the redeploy upload sends it
    // again with no model part.
    assertEquals(r.body, 201, r.status);
    r = upload(WLS + "/library/id/i7wlsuplib/redeploy", "weblogic", "deployment", lib);
    assertEquals(r.body, 200, r.status);
    ok(200, "DELETE", WLS + "/library/id/i7wlsuplib", null);
  }

  @Test
  public void tenantMonitoringShowsApplications() throws Exception {
    // The EJB jar is deployed under the name i7tm.
    ok(201, "POST", WLS + "/application", "{\"name\":\"i7tm\",\"deploymentPath\":\"" + ejb.getPath() + "\"}");
    // M-05 list, M-06 get with the target states
    assertTrue(ok(200, "GET", "/tenant-monitoring/applications", null).toString()
        .contains("\"name\":\"i7tm\",\"type\":\"ejb\",\"state\":\"STATE_ACTIVE\""));
    // Tenant monitoring lists the application as type ejb in state STATE_ACTIVE, and its single
    // view adds per-target states inside body.item.
    JSONObject item = ok(200, "GET", "/tenant-monitoring/applications/i7tm", null).getJSONObject("body").getJSONObject("item");
    assertEquals("STATE_ACTIVE", item.getJSONArray("targetStates").getJSONObject(0).getString("state"));
    // the EJB module's name reaches the /wls application
    JSONObject ejbItem = ok(200, "GET", WLS + "/application/id/i7tm", null).getJSONObject("item").getJSONArray("ejbs")
        .getJSONObject(0);
    // The EJB module takes the application's name, as moduleName i7tm shows in the /wls view.
    assertEquals("i7tm", ejbItem.getString("moduleName"));
    ok(200, "DELETE", WLS + "/application/id/i7tm", null);
  }
}
