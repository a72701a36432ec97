/*
 * Metadata for the serverRuntime resource: it gives the path segment serverRuntime, which
 * ServerRuntimeDelegateResource reuses, and the bean type ServerRuntimeMBean.
 */
package weblogic.management.rest.bean.resources.custom;

/**
 * This is the meta-data resource for /serverRuntime resources.
 **/
public class ServerRuntimeResourceMetaData extends RootResourceMetaData {

  public static final String PATH = "serverRuntime";


  @Override
  public String path() throws Exception {
    return PATH;
  }

  @Override
  protected String beanTypeName() throws Exception {
    return "weblogic.management.runtime.ServerRuntimeMBean";
  }
}
