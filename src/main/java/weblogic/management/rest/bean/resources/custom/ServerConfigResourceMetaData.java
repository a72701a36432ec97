/*
 * Metadata for the serverConfig root. Through RootResourceMetaData, the path "serverConfig" also
 * serves as the bean tree name, and the bean type resolves to DomainMBean.
 */
package weblogic.management.rest.bean.resources.custom;

public class ServerConfigResourceMetaData extends RootResourceMetaData {

  public static final String PATH = "serverConfig";

  @Override
  public String path() throws Exception {
    return PATH;
  }

  @Override
  protected String beanTypeName() throws Exception {
    return "weblogic.management.configuration.DomainMBean";
  }

}
