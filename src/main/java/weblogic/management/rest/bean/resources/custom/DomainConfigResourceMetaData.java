/*
 * Root metadata for the domain configuration tree, mounted at "domainConfig" and typed as
 * weblogic.management.configuration.DomainMBean.
 */
package weblogic.management.rest.bean.resources.custom;

public class DomainConfigResourceMetaData extends RootResourceMetaData {
    public static final String PATH = "domainConfig";
    public String path() throws Exception { return PATH; }
    protected String beanTypeName() throws Exception {
        return "weblogic.management.configuration.DomainMBean";
    }
}
