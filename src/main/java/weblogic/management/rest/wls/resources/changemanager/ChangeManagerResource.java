/*
 * Serves the change manager resource. A GET converts the state returned by
 * MBeanChangeManagerHelper.getChangeManager into a typed model and adds action links for the five
 * operations. Each link name matches the @Path of a locator method, and each locator returns a
 * sub-resource that accepts a POST for that operation.
 */
package weblogic.management.rest.wls.resources.changemanager;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.glassfish.admin.rest.model.RestModelResponseBody;

import weblogic.management.rest.wls.model.ChangeManager;
import weblogic.management.rest.wls.resources.BaseResource;
import weblogic.management.rest.wls.utils.MBeanChangeManagerHelper;

/**
 * The resource at /wls/{version}/changeManager
 */
public class ChangeManagerResource extends BaseResource {

    public ChangeManagerResource() {
    }

    @GET
    @Produces({MediaType.APPLICATION_JSON})
    public RestModelResponseBody<ChangeManager> getChangeManager() throws Exception {
        // A new helper is created for each request, so the state reported is read at the time of
        // this GET.
        ChangeManager model = getTypedModel(ChangeManager.class, new MBeanChangeManagerHelper(getRequest()).getChangeManager());
        RestModelResponseBody<ChangeManager> rb = restModelResponseBody(ChangeManager.class, getParentUri(), model);
        // These five action link names must stay equal to the @Path values of the locators below.
        // Otherwise the advertised actions resolve to no resource.
        addActionResourceLink(rb, "startEdit");
        addActionResourceLink(rb, "cancelEdit");
        addActionResourceLink(rb, "activate");
        addActionResourceLink(rb, "safeResolve");
        addActionResourceLink(rb, "forceResolve");
        return rb;
    }

    @Path("startEdit")
    public StartEditResource getStartEditResource() throws Exception {
        // This locator has no HTTP method annotation. JAX-RS therefore dispatches the remaining
        // request to the returned StartEditResource, whose POST does the work.
        return getSubResource(StartEditResource.class);
    }

    @Path("cancelEdit")
    public CancelEditResource getCancelEditResource() throws Exception {
        return getSubResource(CancelEditResource.class);
    }

    @Path("activate")
    public ActivateResource getActivateResource() throws Exception {
        return getSubResource(ActivateResource.class);
    }

    @Path("safeResolve")
    public SafeResolveResource getSafeResolveResource() throws Exception {
        return getSubResource(SafeResolveResource.class);
    }

    @Path("forceResolve")
    public ForceResolveResource getForceResolveResource() throws Exception {
        return getSubResource(ForceResolveResource.class);
    }

}
