package weblogic.management.rest;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The web app starts behind its sign-in and Jersey answers a signed-in call. */
public class StartTest {

  @Test
  public void signInIsRequiredAndJerseyAnswers() throws Exception {
    assertEquals(401, WebAppServer.call("GET", "/weblogic", null, null).status);
    assertEquals(200, WebAppServer.call("GET", "/weblogic", "monitor", null).status);
  }
}
