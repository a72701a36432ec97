package weblogic.management.rest.bean.resources.custom;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestJsonResponseBody;

import weblogic.management.rest.bean.utils.custom.JMXUtils;
import weblogic.management.rest.lib.bean.resources.BeanCollectionResource;

// basically a synonym of BeanCollectionResource, except that
// we verify that we have a JMX conection before processing the request
public class DeploymentRuntimesResource extends BeanCollectionResource {
    @Override
    public RestJsonResponseBody getRB() throws Exception {
        // The JMX connection must be started before any listing or child lookup, because both read
        // runtime beans through it.
        JMXUtils.startJMX(getRequest());
        return super.getRB();
    }

    @Override
    protected Object _getSubResource(String name, JSONObject childrenQuery) throws Exception {
        JMXUtils.startJMX(getRequest());
        return super._getSubResource(name, childrenQuery);
    }
}
