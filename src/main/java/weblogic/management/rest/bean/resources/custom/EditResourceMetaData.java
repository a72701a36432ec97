/*
 * Root metadata for the edit tree, mounted at "edit" and typed as DomainMBean, the same bean type
 * as domainConfig.
 */
package weblogic.management.rest.bean.resources.custom;

public class EditResourceMetaData extends RootResourceMetaData {
    public static final String PATH = "edit";
    public String path() throws Exception { return PATH; }
    protected String beanTypeName() throws Exception {
        return "weblogic.management.configuration.DomainMBean";
    }
}
