/*
 * Serves the domain resource under a version segment. A GET turns the domain data returned by
 * WlsUtils.getWls into a typed Wls model and adds a link for each of six child resources. Each
 * annotated locator method hands the rest of the path to a sub-resource obtained from
 * getSubResource. The link names written in getWls must match the locators' @Path values.
 */
package weblogic.management.rest.wls.resources;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.glassfish.admin.rest.model.RestModelResponseBody;

import weblogic.management.rest.wls.model.Wls;
import weblogic.management.rest.wls.resources.changemanager.ChangeManagerResource;
import weblogic.management.rest.wls.resources.deployment.DeploymentsResource;
import weblogic.management.rest.wls.resources.jdbc.DataSourcesResource;
import weblogic.management.rest.wls.resources.job.JobsResource;
import weblogic.management.rest.wls.resources.server.ServersResource;
import weblogic.management.rest.wls.resources.target.TargetsResource;
import weblogic.management.rest.wls.utils.WlsUtils;

/**
 * The resource for the WebLogic domain at /wls/{version}
 */
public class WlsResource extends BaseResource {

    public WlsResource() {
    }

    @GET
    @Produces({MediaType.APPLICATION_JSON})
    public RestModelResponseBody<Wls> getWls() throws Exception {
        // The domain data is read for the current request and converted into the Wls model type.
        Wls model = getTypedModel(Wls.class, WlsUtils.getWls(getRequest()));
        // getParentUri is passed in as the parent link of the response body.
        RestModelResponseBody<Wls> rb = restModelResponseBody(Wls.class, getParentUri(), model);
        // Each link name here is the same string as a locator's @Path value below. Renaming one
        // side without the other leaves a link that points to no resource.
        addResourceLink(rb, "jobs");
        addResourceLink(rb, "servers");
        addResourceLink(rb, "deployments");
        addResourceLink(rb, "datasources");
        addResourceLink(rb, "changeManager");
        addResourceLink(rb, "targets");

        return rb;
    }

    @Path("jobs")
    public JobsResource getJobsResource() throws Exception {
        // This method has no HTTP method annotation, so it acts as a sub-resource locator.
        // Requests under jobs are then dispatched to methods of the returned JobsResource.
        return getSubResource(JobsResource.class);
    }

    @Path("servers")
    public ServersResource getServersResource() throws Exception {
        return getSubResource(ServersResource.class);
    }

    @Path("deployments")
    public DeploymentsResource getDeploymentsResource() throws Exception {
        return getSubResource(DeploymentsResource.class);
    }

    @Path("datasources")
    public DataSourcesResource getDataSourcesResource() throws Exception {
        return getSubResource(DataSourcesResource.class);
    }

    @Path("changeManager")
    public ChangeManagerResource getChangeManagerResource() throws Exception {
        return getSubResource(ChangeManagerResource.class);
    }

    @Path("targets")
    public TargetsResource getTargetsResource() throws Exception {
        return getSubResource(TargetsResource.class);
    }
}
