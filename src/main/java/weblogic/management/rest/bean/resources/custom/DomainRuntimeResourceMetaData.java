/*
 * Root metadata for the domain runtime tree, mounted at "domainRuntime" and typed as
 * weblogic.management.runtime.DomainRuntimeMBean.
 */
package weblogic.management.rest.bean.resources.custom;

public class DomainRuntimeResourceMetaData extends RootResourceMetaData {
    public static final String PATH = "domainRuntime";
    public String path() throws Exception { return PATH; }

    protected String beanTypeName() throws Exception {
        return "weblogic.management.runtime.DomainRuntimeMBean";
    }
}
