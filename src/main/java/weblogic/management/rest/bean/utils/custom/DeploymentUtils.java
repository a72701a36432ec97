/*
 * Implements the REST deploy, redeploy, update and undeploy actions for application deployments
 * and libraries by building JSON request bodies and posting them, via RestInvoker, to an operation
 * URI under the domain runtime. New deployments go to the deployment manager (the domain-level
 * one, or the one under the root partition's runtime). Later operations go to the matching
 * deployment runtime bean, except in resource group template scope, where every operation goes to
 * the deployment manager. Public entry points fan into private overloads carrying an isRedeploy
 * flag, which only changes whether a successful deploy answers 201 Created or passes the reply
 * through. Upload-based redeploys need a fixed order: read the old bean, undeploy synchronously,
 * then upload and deploy again in the refreshed parent scope.
 */
package weblogic.management.rest.bean.utils.custom;

import java.io.InputStream;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestJsonResponseBody;
import org.glassfish.admin.rest.utils.JsonUtil;
import org.glassfish.admin.rest.utils.StringUtil;

import weblogic.management.configuration.BasicDeploymentMBean;
import weblogic.management.configuration.ResourceGroupMBean;
import weblogic.management.configuration.ResourceGroupTemplateMBean;
import weblogic.management.configuration.TargetMBean;
import weblogic.management.rest.lib.bean.utils.BeanUtils;
import weblogic.management.rest.lib.bean.utils.EditUtils;
import weblogic.management.rest.lib.bean.utils.InvocationContext;
import weblogic.management.rest.lib.bean.utils.PartitionUtils;
import weblogic.management.rest.lib.bean.utils.PathUtils;
import weblogic.management.rest.lib.bean.utils.RefreshableInvocationContext;
import weblogic.management.rest.lib.bean.utils.RestInvoker;
import weblogic.management.rest.lib.bean.utils.TreeUtils;
import weblogic.management.rest.utils.DeploymentUploadUtils;

/**
 * Stateless helper; every method is static and gets its request, bean and URI context from the
 * InvocationContext passed in.
 */
public class DeploymentUtils
{
    public static final String PROP_MODEL = "model";
    /**
     * Keys read from the caller's JSON by the overloads that take no uploaded streams, so the
     * paths come from the request body instead of an upload directory.
     */
    public static final String PROP_SOURCE_PATH = "sourcePath";
    public static final String PROP_PLAN_PATH = "planPath";

    // Application properties
    private static final String PROP_DEPLOYMENT_OPTIONS     = "deploymentOptions";
    /**
     * Keys of the JSON body posted to the deployment manager or runtime operations;
     * _invokeDeploymentOperation sets targets and deploymentOptions on every body it posts.
     */
    private static final String PROP_APPLICATION_PATH       = "applicationPath";
    private static final String PROP_PLAN                   = "plan";
    private static final String PROP_TARGETS                = "targets";
    private static final String PROP_ARCHIVE_VERSION        = "archiveVersion";
    private static final String PROP_PLAN_VERSION           = "planVersion";
    /**
     * Read from the existing deployment bean and sent as the plan on redeploy and update, so the
     * plan that is already in place is reused.
     */
    private static final String PROP_ABSOLUTE_PLAN_PATH     = "absolutePlanPath";

    // DeploymentProgressJob properties
    private static final String PROP_JOB_STATE                    = "state";
    private static final String PROP_JOB_DEPLOYMENT_MESSAGES      = "deploymentMessages";

    /**
     * Operation names appended as the last URI segment, e.g. the deployment manager URI plus
     * "/redeploy".
     */
    private static final String OPERATION_DEPLOY        = "deploy";
    private static final String OPERATION_REDEPLOY      = "redeploy";
    private static final String OPERATION_UPDATE        = "update";
    private static final String OPERATION_UNDEPLOY      = "undeploy";

    /**
     * Path segments under domainRuntime passed to PathUtils.findBean to reach the deployment
     * manager and its runtime collections.
     */
    private static final String PATH_DEPLOYMENT_MANAGER                     = "deploymentManager";
    private static final String PATH_DOMAIN_PARTITION_RUNTIMES              = "domainPartitionRuntimes";
    /**
     * Also used as a deploymentOptions key; findDeploymentRuntime takes its presence in the scope
     * options as the sign that the scope is a resource group template.
     */
    private static final String PATH_RESOURCE_GROUP_TEMPLATE                = "resourceGroupTemplate";
    private static final String PATH_RESOURCE_GROUP_TEMPLATES               = "resourceGroupTemplates";
    private static final String PATH_RESOURCE_GROUPS                        = "resourceGroups";
    private static final String PATH_APPS                                   = "appDeploymentRuntimes";
    private static final String PATH_LIBS                                   = "libDeploymentRuntimes";

    /**
     * Edit-tree collection names, used both for the duplicate-name check and for the Location URI
     * of a newly created deployment.
     */
    private static final String APP_DEPLOYMENTS                             = "appDeployments";
    private static final String LIBRARIES                                   = "libraries";

    /**
     * Deployment actions show only on an editable tree; outside a partitioned setup that is
     * enough, inside one a root partition bean must also be found.
     */
    public static boolean deploymentOperationsVisible(InvocationContext ic)
        throws Exception
    {
        if( !TreeUtils.isEditableTree(ic) ) return false;
        if( !PartitionUtils.isPartitioned() ) return true;
        if( PartitionUtils.getRootPartitionBean(ic) == null ) return false;
        return true;
    }

    public static Response uploadAndDeployAppDeployment(InvocationContext ic,
                                                        JSONObject appDeployment,
                                                        String appFileName,
                                                        InputStream appInputStream,
                                                        String planFileName,
                                                        InputStream planInputStream)
        throws Exception
    {
        return uploadAndDeployAppDeployment(ic,
                                            false,
                                            appDeployment,
                                            appFileName,
                                            appInputStream,
                                            planFileName,
                                            planInputStream);
    }

    /**
     * Uploads the archive and the optional plan into one directory, then deploys using the stored
     * paths as sourcePath and planPath; isRedeploy is passed through unchanged.
     */
    private static Response uploadAndDeployAppDeployment(InvocationContext ic,
                                                         boolean isRedeploy,
                                                         JSONObject appDeployment,
                                                         String appFileName,
                                                         InputStream appInputStream,
                                                         String planFileName,
                                                         InputStream planInputStream)
        throws Exception
    {
        // The scope upload directory, the deployment name and both versions all feed the directory
        // choice, so the versions in the request JSON affect where files land.
        final String appUploadDir = DeploymentUploadUtils.getAppUploadDir(BeanDeploymentUploadUtils.getScopeUploadDir(ic),
                                                                          JsonUtil.getString(appDeployment, "name"),
                                                                          JsonUtil.getString(appDeployment, "archiveVersion"),
                                                                          JsonUtil.getString(appDeployment, "planVersion"));
        final String appPath = DeploymentUploadUtils.uploadApplication(ic.request(),
                                                                       appUploadDir,
                                                                       appFileName,
                                                                       appInputStream);
        // The plan goes into the same directory as the archive, and its returned path becomes the
        // plan value of the deploy body.
        final String planPath = DeploymentUploadUtils.uploadPlan(ic.request(),
                                                                 appUploadDir,
                                                                 planFileName,
                                                                 planInputStream);

        return deployAppDeployment(ic,
                                   isRedeploy,
                                   appPath,
                                   planPath,
                                   appDeployment);
    }

    public static Response uploadAndDeployLibrary(InvocationContext ic,
                                                  JSONObject library,
                                                  String libFileName,
                                                  InputStream libInputStream)
        throws Exception
    {
        return uploadAndDeployLibrary(ic,
                                      false,
                                      library,
                                      libFileName,
                                      libInputStream);
    }

    /**
     * Library counterpart of the upload path: only the name chooses the directory, and no plan is
     * uploaded or sent.
     */
    private static Response uploadAndDeployLibrary(InvocationContext ic,
                                                   boolean isRedeploy,
                                                   JSONObject library,
                                                   String libFileName,
                                                   InputStream libInputStream)
        throws Exception
    {
        final String libUploadDir = DeploymentUploadUtils.getLibUploadDir(BeanDeploymentUploadUtils.getScopeUploadDir(ic),
                                                                          JsonUtil.getString(library, "name"));
        final String libPath = DeploymentUploadUtils.uploadLibrary(ic.request(),
                                                                   libUploadDir,
                                                                   libFileName,
                                                                   libInputStream);

        return deployLibrary(ic,
                             isRedeploy,
                             libPath,
                             library);
    }

    public static Response deployAppDeployment(InvocationContext ic,
                                               JSONObject appDeployment)
        throws Exception
    {
        return deployAppDeployment(ic,
                                   false,
                                   appDeployment);
    }

    /**
     * Takes sourcePath and planPath straight from the JSON, so the caller must supply paths the
     * deployment manager can use; an empty sourcePath is rejected later in invokeDeploy.
     */
    private static Response deployAppDeployment(InvocationContext ic,
                                                boolean isRedeploy,
                                                JSONObject appDeployment)
        throws Exception
    {
        return deployAppDeployment(ic,
                                   isRedeploy,
                                   JsonUtil.getString(appDeployment, PROP_SOURCE_PATH),
                                   JsonUtil.getString(appDeployment, PROP_PLAN_PATH),
                                   appDeployment);
    }

    public static Response deployLibrary(InvocationContext ic,
                                         JSONObject library)
        throws Exception
    {
        return deployLibrary(ic,
                             false,
                             library);
    }

    /**
     * Public even though it takes isRedeploy; passing true makes a successful deploy return the
     * manager's reply instead of 201 Created.
     */
    public static Response deployLibrary(InvocationContext ic,
                                         boolean isRedeploy,
                                         JSONObject library)
        throws Exception
    {
        return deployLibrary(ic,
                             isRedeploy,
                             JsonUtil.getString(library, PROP_SOURCE_PATH),
                             library);
    }

    /**
     * Pass-through layer that keeps the deploy and upload paths meeting at one signature before
     * invokeDeploy.
     */
    private static Response deployAppDeployment(InvocationContext ic,
                                                boolean isRedeploy,
                                                String sourcePath,
                                                String planPath,
                                                JSONObject appDeployment)
        throws Exception
    {
        return invokeDeployAppDeployment(ic,
                                         isRedeploy,
                                         sourcePath,
                                         planPath,
                                         appDeployment);
    }

    private static Response deployLibrary(InvocationContext ic,
                                          boolean isRedeploy,
                                          String sourcePath,
                                          JSONObject library)
        throws Exception
    {
        return invokeDeployLibrary(ic,
                                   isRedeploy,
                                   sourcePath,
                                   library);
    }

    /**
     * Replaces an existing application with new uploaded content: the name and targets are kept
     * from the old bean, the versions come from the request, and the old deployment is undeployed
     * before the new one is deployed.
     */
    public static Response uploadAndRedeployAppDeployment(InvocationContext ic,
                                                          JSONObject appDeployment,
                                                          String appFileName,
                                                          InputStream appInputStream,
                                                          String planFileName,
                                                          InputStream planInputStream)
        throws Exception
    {
        final InvocationContext uic = ic.unfiltered();

        // Runs before anything is read or undeployed, so any exception it raises leaves the
        // existing deployment in place.
        DeploymentUploadUtils.validateUploadable(uic.request(), appInputStream);

        // Points at the deployment's parent and is captured before the undeploy removes the
        // deployment; refresh() is called only after the undeploy so the new deploy uses the scope
        // as it then stands.
        final RefreshableInvocationContext scopeIc = new RefreshableInvocationContext(ic.clone(PathUtils.getParent(ic)));
        final RestJsonResponseBody getRb = new RestJsonResponseBody(uic.request(), null);
        BeanUtils.getBean(uic, getRb);
        final JSONObject oldAppDeployment = getRb.getEntity();

        // Only targets and name are carried over from the old bean; the archive and plan versions
        // come from the caller's JSON, so a redeploy can change versions but not name or targets.
        final JSONObject newAppDeployment = new JSONObject();
        JsonUtil.put(newAppDeployment, PROP_TARGETS, oldAppDeployment.optJSONArray(PROP_TARGETS));
        JsonUtil.put(newAppDeployment, "name", JsonUtil.getString(oldAppDeployment, "name"));
        JsonUtil.put(newAppDeployment, PROP_ARCHIVE_VERSION, JsonUtil.getString(appDeployment, PROP_ARCHIVE_VERSION));
        JsonUtil.put(newAppDeployment, PROP_PLAN_VERSION, JsonUtil.getString(appDeployment, PROP_PLAN_VERSION));

        // The undeploy runs on a clone of the current bean marked with setSync(); only a 200 reply
        // lets the new deploy go ahead, and any other status is returned unchanged.
        Response response = invokeUndeployAppDeployment(ic.clone(ic.bean()).setSync());

        if( !ok(response) )
            return response;
        
        // isRedeploy true makes the final reply the manager's own response instead of a 201 with a
        // Location header.
        return uploadAndDeployAppDeployment(scopeIc.refresh(),
                                            true,
                                            newAppDeployment,
                                            appFileName,
                                            appInputStream,
                                            planFileName,
                                            planInputStream);
    }

    /**
     * Same sequence as the application version, but only targets and name are copied, because
     * libraries carry no versions or plan here.
     */
    public static Response uploadAndRedeployLibrary(InvocationContext ic,
                                                    String libFileName,
                                                    InputStream libInputStream)
        throws Exception
    {
        final InvocationContext uic = ic.unfiltered();

        DeploymentUploadUtils.validateUploadable(uic.request(), libInputStream);

        final RefreshableInvocationContext scopeIc = new RefreshableInvocationContext(ic.clone(PathUtils.getParent(ic)));
        final RestJsonResponseBody getRb = new RestJsonResponseBody(uic.request(), null);
        BeanUtils.getBean(uic, getRb);
        final JSONObject oldLibrary = getRb.getEntity();

        final JSONObject library = new JSONObject();
        JsonUtil.put(library, PROP_TARGETS, oldLibrary.optJSONArray(PROP_TARGETS));
        JsonUtil.put(library, "name", JsonUtil.getString(oldLibrary, "name"));

        Response response = invokeUndeployLibrary(ic.clone(ic.bean()).setSync());

        if( !ok(response) )
            return response;

        return uploadAndDeployLibrary(scopeIc.refresh(),
                                      true,
                                      library,
                                      libFileName,
                                      libInputStream);
    }

    /**
     * Redeploys without new content by resending the bean's current absolute plan path;
     * template-scoped deployments go to the deployment manager, all others to their runtime bean.
     */
    public static Response redeployAppDeployment(InvocationContext ic)
        throws Exception
    {
        final InvocationContext uic = ic.unfiltered();
        final RestJsonResponseBody getRb = new RestJsonResponseBody(uic.request(), null);
        BeanUtils.getBean(uic, getRb);
        final JSONObject oldAppDeployment = getRb.getEntity();

        final JSONObject appDeployment = new JSONObject();
        JsonUtil.put(appDeployment, PROP_PLAN, JsonUtil.getString(oldAppDeployment, PROP_ABSOLUTE_PLAN_PATH));

        final Object parent = PathUtils.getParent(ic);

        // A parent that is a ResourceGroupMBean stays on the normal path even if it also passes
        // the ResourceGroupTemplateMBean test.
        if( parent instanceof ResourceGroupTemplateMBean && !(parent instanceof ResourceGroupMBean) )
        {
            // Template path: no targets are added; invokeResourceGroupTemplateOperation fills in
            // the name and the template identity.
            return invokeResourceGroupTemplateOperation(ic,
                                                        (ResourceGroupTemplateMBean) parent,
                                                        OPERATION_REDEPLOY,
                                                        appDeployment);
        }

        // Targets are added only after the template branch has been ruled out, so template
        // operations never send them.
        JsonUtil.put(appDeployment, PROP_TARGETS, oldAppDeployment.optJSONArray(PROP_TARGETS));

        // Fails with 400 if no runtime bean with this deployment's name is found.
        return invokeAppDeploymentOperation(ic,
                                            OPERATION_REDEPLOY,
                                            appDeployment);
    }

    /**
     * Library version of the plain redeploy; only targets are copied from the old bean on the
     * normal path.
     */
    public static Response redeployLibrary(InvocationContext ic)
        throws Exception
    {
        final InvocationContext uic = ic.unfiltered();
        final RestJsonResponseBody getRb = new RestJsonResponseBody(uic.request(), null);
        BeanUtils.getBean(uic, getRb);
        final JSONObject oldLibrary = getRb.getEntity();

        final JSONObject library = new JSONObject();

        final Object parent = PathUtils.getParent(ic);

        if( parent instanceof ResourceGroupTemplateMBean && !(parent instanceof ResourceGroupMBean) )
        {
            // On the template path the plan key is set explicitly, since libraries have no plan to
            // resend.
            JsonUtil.put(library, PROP_PLAN, null);

            return invokeResourceGroupTemplateOperation(ic,
                                                        (ResourceGroupTemplateMBean) parent,
                                                        OPERATION_REDEPLOY,
                                                        library);
        }

        JsonUtil.put(library, PROP_TARGETS, oldLibrary.optJSONArray(PROP_TARGETS));

        return invokeLibraryOperation(ic,
                                      OPERATION_REDEPLOY,
                                      library);
    }

    /**
     * Same flow as redeployAppDeployment with the update operation: the current plan path is
     * resent and the same template-versus-runtime routing applies.
     */
    public static Response updateAppDeployment(InvocationContext ic)
        throws Exception
    {
        final InvocationContext uic = ic.unfiltered();
        final RestJsonResponseBody getRb = new RestJsonResponseBody(uic.request(), null);
        BeanUtils.getBean(uic, getRb);
        final JSONObject oldAppDeployment = getRb.getEntity();

        final JSONObject appDeployment = new JSONObject();
        JsonUtil.put(appDeployment, PROP_PLAN, JsonUtil.getString(oldAppDeployment, PROP_ABSOLUTE_PLAN_PATH));

        final Object parent = PathUtils.getParent(ic);

        if( parent instanceof ResourceGroupTemplateMBean && !(parent instanceof ResourceGroupMBean) )
        {
            return invokeResourceGroupTemplateOperation(ic,
                                                        (ResourceGroupTemplateMBean) parent,
                                                        OPERATION_UPDATE,
                                                        appDeployment);
        }

        // Targets are resolved from the bean again inside invokeAppDeploymentOperation and
        // overwrite this value before posting.
        JsonUtil.put(appDeployment, PROP_TARGETS, oldAppDeployment.optJSONArray(PROP_TARGETS));

        return invokeAppDeploymentOperation(ic,
                                            OPERATION_UPDATE,
                                            appDeployment);
    }

    public static Response undeployAppDeployment(InvocationContext ic)
        throws Exception
    {
        return invokeUndeployAppDeployment(ic);
    }

    public static Response undeployLibrary(InvocationContext ic)
        throws Exception
    {
        return invokeUndeployLibrary(ic);
    }

    private static Response invokeDeployAppDeployment(InvocationContext ic,
                                                      boolean isRedeploy,
                                                      String sourcePath,
                                                      String planPath,
                                                      JSONObject appDeployment)
        throws Exception
    {
        return invokeDeploy(ic,
                            isRedeploy,
                            sourcePath,
                            planPath,
                            false,
                            appDeployment);
    }

    private static Response invokeDeployLibrary(InvocationContext ic,
                                                boolean isRedeploy,
                                                String sourcePath,
                                                JSONObject library)
        throws Exception
    {
        return invokeDeploy(ic,
                            isRedeploy,
                            sourcePath,
                            null,
                            true,
                            library);
    }

    /**
     * Common deploy step: checks that name and sourcePath are present and the name is free in the
     * current scope, builds the body, adds scope options and the library flag, resolves targets
     * from the request JSON, and posts deploy to the deployment manager.
     */
    private static Response invokeDeploy(InvocationContext ic,
                                         boolean isRedeploy,
                                         String sourcePath,
                                         String planPath,
                                         boolean isLibrary,
                                         JSONObject newJson)
        throws Exception
    {
        final String name = JsonUtil.getString(newJson, "name");

        // Missing name or source path is answered with a 400 carrying a message, before any bean
        // lookup or remote call.
        if( StringUtil.isEmpty(name) )
            throw badRequest(ic, MessageUtils.customBeanFormatter(ic.request()).msgDeploymentMissingName());

        if( StringUtil.isEmpty(sourcePath) )
            throw badRequest(ic, MessageUtils.customBeanFormatter(ic.request()).msgDeploymentMissingSourcePath());

        // Looks in the current scope's edit-tree collection, so the same name may exist in another
        // resource group or at another level.
        validateNameUnused(ic,
                           name,
                           isLibrary);

        // Wraps the scope context before the deploy so it can be refreshed afterwards, when the
        // new child exists, to build its URI.
        final RefreshableInvocationContext scopeIc = new RefreshableInvocationContext(ic);

        final JSONObject j = new JSONObject();
        JsonUtil.put(j, "name", name);
        JsonUtil.put(j, PROP_APPLICATION_PATH, sourcePath);
        JsonUtil.put(j, PROP_PLAN, planPath);

        // true adds the resource group identity when deploying into a resource group; the other
        // operations pass false and leave it out.
        final JSONObject deploymentOptions = getDeploymentScopeOptions(ic, true);

        // A library deploy differs from an application deploy only by this option and by sending
        // no plan path.
        if( isLibrary )
            deploymentOptions.put("library", "true");

        // Targets come from the caller's JSON target references, which must each resolve to a
        // TargetMBean, and the post goes to the deployment manager, not to a runtime bean.
        final RestInvoker.ResponseWrapper rw = _invokeDeploymentOperation(ic.clone(getDeploymentManager(ic)),
                                                                          OPERATION_DEPLOY,
                                                                          getTargetNames(ic, newJson),
                                                                          deploymentOptions,
                                                                          j);

        // E.g. a first deploy of "foo" answered 200 becomes 201 Created with a Location ending in
        // appDeployments/foo, or libraries/foo for a library; a redeploy or any non-200 status is
        // copied through as is.
        if( ok(rw.getResponse()) && !isRedeploy )
        {
            final String collection = isLibrary ? LIBRARIES : APP_DEPLOYMENTS;

            return RestInvoker.copyResponse(ic.request(),
                                            Response.created(PathUtils.getSubUri(scopeIc.refresh(), collection, name)),
                                            rw,
                                            null)
                    .build();
        }
        else
        {
            return RestInvoker.copyResponse(ic.request(),
                                            rw,
                                            null);
        }
    }

    private static Response invokeUndeployAppDeployment(InvocationContext ic)
        throws Exception
    {
        return invokeUndeploy(ic, false);
    }

    private static Response invokeUndeployLibrary(InvocationContext ic)
        throws Exception
    {
        return invokeUndeploy(ic, true);
    }

    /**
     * Undeploys the deployment in the context: template scope goes through the deployment manager,
     * otherwise the named runtime bean receives undeploy with the bean's current targets.
     */
    private static Response invokeUndeploy(InvocationContext ic,
                                           boolean isLibrary)
        throws Exception
    {
        final Object parent = PathUtils.getParent(ic);

        if( parent instanceof ResourceGroupTemplateMBean && !(parent instanceof ResourceGroupMBean) )
        {
            return invokeResourceGroupTemplateOperation(ic,
                                                        (ResourceGroupTemplateMBean) parent,
                                                        OPERATION_UNDEPLOY,
                                                        new JSONObject());
        }

        // Returns null both when no runtime exists under this name and when the scope options name
        // a resource group template, and both cases end in the 400 below.
        final Object dep = findDeploymentRuntime(ic, isLibrary);

        if( dep != null )
        {
            // Undeploy sends only the edit session option, unlike update and redeploy, which send
            // the full scope options.
            final JSONObject scopeOptions = getStandardDeploymentOptions(ic);

            return invokeDeploymentOperation(ic.clone(dep),
                                             OPERATION_UNDEPLOY,
                                             getTargetNames(ic),
                                             scopeOptions,
                                             new JSONObject());
        }
        else
        {
            // The message names the deployment and its URI so the caller can see which one was not
            // found.
            if( isLibrary )
                throw badRequest(ic, MessageUtils.customBeanFormatter(ic.request()).msgDeploymentLibraryNotFound(getName(ic), PathUtils.getUri(ic).toString()));

            throw badRequest(ic, MessageUtils.customBeanFormatter(ic.request()).msgDeploymentApplicationNotFound(getName(ic), PathUtils.getUri(ic).toString()));
        }
    }

    /**
     * Posts an operation to the deployment manager for a deployment inside a resource group
     * template: the body gets the deployment's name and options holding the edit session plus the
     * template's name, and no targets; newJson is modified in place.
     */
    private static Response invokeResourceGroupTemplateOperation(InvocationContext ic,
                                                                 ResourceGroupTemplateMBean rgt,
                                                                 String operation,
                                                                 JSONObject newJson)
        throws Exception
    {
        final JSONObject deploymentOptions = getStandardDeploymentOptions(ic);
        addIdentityToDeploymentOptions(ic.clone(rgt), deploymentOptions, "resourceGroupTemplate");

        JsonUtil.put(newJson, "name", getName(ic));
        JsonUtil.put(newJson, PROP_DEPLOYMENT_OPTIONS, deploymentOptions);

        // The template path always goes through the deployment manager, which is partition-aware
        // in the same way as for new deployments.
        final String dmUri = PathUtils.getUri(ic.clone(getDeploymentManager(ic))).toString();

        return RestInvoker.copyResponse(ic.request(),
                                        RestInvoker.post(ic,
                                                         dmUri + "/" + operation,
                                                         newJson,
                                                         getQueryParamsToForward(ic)),
                                        null);
    }

    /**
     * Resolves the application's runtime bean and posts the operation there with the bean's
     * targets and its scope options (isDeploy false), or fails with 400 when no runtime is found.
     */
    private static Response invokeAppDeploymentOperation(InvocationContext ic,
                                                         String operation,
                                                         JSONObject newJson)
        throws Exception
    {
        final Object dep = findDeploymentRuntime(ic, false);

        if( dep == null )
            throw badRequest(ic, MessageUtils.customBeanFormatter(ic.request()).msgDeploymentApplicationNotFound(getName(ic), PathUtils.getUri(ic).toString()));

        return invokeDeploymentOperation(ic.clone(dep),
                                         operation,
                                         getTargetNames(ic),
                                         getDeploymentScopeOptions(ic, false),
                                         newJson);
    }

    /**
     * Library counterpart of invokeAppDeploymentOperation; only the runtime collection and the
     * not-found message differ.
     */
    private static Response invokeLibraryOperation(InvocationContext ic,
                                                   String operation,
                                                   JSONObject newJson)
        throws Exception
    {
        final Object dep = findDeploymentRuntime(ic, true);

        if( dep == null )
            throw badRequest(ic, MessageUtils.customBeanFormatter(ic.request()).msgDeploymentLibraryNotFound(getName(ic), PathUtils.getUri(ic).toString()));

        return invokeDeploymentOperation(ic.clone(dep),
                                         operation,
                                         getTargetNames(ic),
                                         getDeploymentScopeOptions(ic, false),
                                         newJson);
    }

    // undeploy/redeploy/update apps and libraries
    private static Response invokeDeploymentOperation(InvocationContext ic,
                                                      String operation,
                                                      JSONArray targetNames,
                                                      JSONObject scopeOptions,
                                                      JSONObject newJson)
        throws Exception
    {
        // Turns the wrapped reply into a JAX-RS Response for the client without changing the
        // status.
        return RestInvoker.copyResponse(ic.request(),
                                        _invokeDeploymentOperation(ic,
                                                                   operation,
                                                                   targetNames,
                                                                   scopeOptions,
                                                                   newJson),
                                        null);
    }

    // deploy/undeploy/redeploy/update apps and libraries
    private static RestInvoker.ResponseWrapper _invokeDeploymentOperation(InvocationContext ic,
                                                                          String operation,
                                                                          JSONArray targetNames,
                                                                          JSONObject scopeOptions,
                                                                          JSONObject newJson)
        throws Exception
    {
        // Overwrites any targets or deploymentOptions already in the caller's JSON, so the
        // resolved values always win.
        JsonUtil.put(newJson, PROP_TARGETS, targetNames);
        JsonUtil.put(newJson, PROP_DEPLOYMENT_OPTIONS, scopeOptions);

        // The URI of the bean in ic, plus "/" and the operation; query parameters of the incoming
        // request are forwarded unchanged.
        return RestInvoker.post(ic,
                                PathUtils.getUri(ic).toString() + "/" + operation,
                                newJson,
                                getQueryParamsToForward(ic));
    }

    private static MultivaluedMap getQueryParamsToForward(InvocationContext ic)
        throws Exception
    {
        // false asks for the raw, undecoded values, and the copy keeps the forwarded map apart
        // from the one uriInfo returns.
        return new MultivaluedHashMap(ic.uriInfo().getQueryParameters(false));
    }

    private static Object findDeploymentRuntime(InvocationContext ic,
                                                boolean isLibrary)
        throws Exception
    {
        return findDeploymentRuntime(ic, isLibrary, getName(ic));
    }

    /**
     * Looks up the runtime bean for a deployment name, at domain level or under the root
     * partition's runtime; returns null for template scope.
     */
    private static Object findDeploymentRuntime(InvocationContext ic,
                                                boolean isLibrary,
                                                String name)
        throws Exception
    {
        // JMX is started before findBean walks the domainRuntime tree.
        JMXUtils.startJMX(ic.request());

        final JSONObject scopeOptions = getDeploymentScopeOptions(ic, false);

        // Template-scoped deployments have no runtime bean to look up here, so callers must route
        // them through the deployment manager.
        if( scopeOptions.has(PATH_RESOURCE_GROUP_TEMPLATE) )
            return null;

        final String typePath = isLibrary ? PATH_LIBS : PATH_APPS;
        final String partition = PartitionUtils.getRootPartitionName(ic.clone(PartitionUtils.getRootPartitionBean(ic)));

        // E.g. an app "foo" without a partition name is looked up at
        // domainRuntime/deploymentManager/appDeploymentRuntimes/foo; with partition "p1" at
        // domainRuntime/domainPartitionRuntimes/p1/deploymentManager/appDeploymentRuntimes/foo.
        return partition == null ? PathUtils.findBean(ic, "domainRuntime", new String[] { "deploymentManager", typePath, name })
                                 : PathUtils.findBean(ic, "domainRuntime", new String[] { PATH_DOMAIN_PARTITION_RUNTIMES, partition, "deploymentManager", typePath, name });
    }

    /**
     * Reads the current bean into a fresh response body and returns its target references, or null
     * if the bean has none.
     */
    private static JSONArray getTargets(InvocationContext ic)
        throws Exception
    {
        final RestJsonResponseBody rb = restJsonResponseBody(ic);

        BeanUtils.getBean(ic, rb);

        return rb.getEntity().optJSONArray(PROP_TARGETS);
    }

    private static JSONArray getTargetNames(InvocationContext ic)
        throws Exception
    {
        return getTargetNames(ic, getTargets(ic));
    }

    private static JSONArray getTargetNames(InvocationContext ic, JSONObject appDeployment)
        throws Exception
    {
        return getTargetNames(ic, appDeployment.optJSONArray(PROP_TARGETS));
    }

    /**
     * Maps each target reference's "identity" array to a bean and collects the beans' names in the
     * same order; null or empty input gives an empty array, and any reference that does not
     * resolve to a TargetMBean, including one that resolves to nothing, fails the whole call with
     * 400.
     */
    private static JSONArray getTargetNames(InvocationContext ic, JSONArray targetReferences)
        throws Exception
    {
        final JSONArray targetNames = new JSONArray();

        for( int i = 0; targetReferences != null && i < targetReferences.length(); ++i )
        {
            // Each reference must be an object with an "identity" array; anything else makes the
            // JSON library throw.
            final JSONArray targetId = targetReferences.getJSONObject(i).getJSONArray("identity");
            final Object target = PathUtils.findBean(ic, targetId);

            if( !(target instanceof TargetMBean) )
            {
                throw badRequest(ic, MessageUtils.customBeanFormatter(ic.request()).msgDeploymentTargetNotFound(targetId.toString()));
            }

            targetNames.put(getName(ic.clone(target)));
        }

        return targetNames;
    }

    /**
     * Builds deploymentOptions from the scope: the edit session always, resourceGroup only on
     * deploy into a resource group, resourceGroupTemplate always in a template. E.g. an app under
     * group "rg1" gives {editSession, resourceGroup:"rg1"} on deploy but only {editSession} on
     * update.
     */
    private static JSONObject getDeploymentScopeOptions(InvocationContext ic, boolean isDeploy)
        throws Exception
    {
        final Object bean = ic.bean();

        // A deployment bean has no scope of its own, so the options are computed from its parent
        // instead.
        if( bean instanceof BasicDeploymentMBean )
            return getDeploymentScopeOptions(ic.clone(PathUtils.getParent(ic)), isDeploy);

        final JSONObject scopeOptions = getStandardDeploymentOptions(ic);

        // The resource group test comes first, so a bean that is a resource group never takes the
        // template branch.
        if( bean instanceof ResourceGroupMBean )
        {
            if( isDeploy )
                addIdentityToDeploymentOptions(ic, scopeOptions, "resourceGroup");
        }
        else if( bean instanceof ResourceGroupTemplateMBean )
        {
            addIdentityToDeploymentOptions(ic, scopeOptions, PATH_RESOURCE_GROUP_TEMPLATE);
        }

        return scopeOptions;
    }

    /**
     * Base options shared by all operations: only the edit session of the current request.
     */
    private static JSONObject getStandardDeploymentOptions(InvocationContext ic)
        throws Exception
    {
        final JSONObject deploymentOptions = new JSONObject();

        addEditSessionToDeploymentOptions(ic, deploymentOptions);

        return deploymentOptions;
    }

    /**
     * Rejects a name already used in this scope's libraries or appDeployments collection, chosen
     * by isLibrary; only that one collection is checked.
     */
    private static void validateNameUnused(InvocationContext ic,
                                           String name,
                                           boolean isLibrary)
        throws Exception
    {
        if( isLibrary )
        {
            if( BeanUtils.getCollectionChild(ic, LIBRARIES, name) != null )
                throw badRequest(ic, MessageUtils.customBeanFormatter(ic.request()).msgDeploymentLibraryAlreadyExists(name, PathUtils.getUri(ic).toString()));

            return;
        }

        if( BeanUtils.getCollectionChild(ic, APP_DEPLOYMENTS, name) != null )
            throw badRequest(ic, MessageUtils.customBeanFormatter(ic.request()).msgDeploymentApplicationAlreadyExists(name, PathUtils.getUri(ic).toString()));
    }

    /**
     * Same partition rule as findDeploymentRuntime: the domain-level deployment manager when no
     * root partition name comes back, otherwise the one under that partition's runtime.
     */
    private static Object getDeploymentManager(InvocationContext ic)
        throws Exception
    {
        final String partition = PartitionUtils.getRootPartitionName(ic.clone(PartitionUtils.getRootPartitionBean(ic)));

        return partition == null ? PathUtils.findBean(ic, "domainRuntime", new String[] { "deploymentManager" })
                                 : PathUtils.findBean(ic, "domainRuntime", new String[] { PATH_DOMAIN_PARTITION_RUNTIMES, partition, "deploymentManager" });
    }

    /**
     * Returns rather than throws, so callers write "throw badRequest(...)"; the 400 reply carries
     * a response body holding the failure message.
     */
    private static WebApplicationException badRequest(InvocationContext ic, String msg)
        throws Exception
    {
        final RestJsonResponseBody rb = restJsonResponseBody(ic);

        rb.addFailure(msg);

        return badRequest(rb);
    }

    private static WebApplicationException badRequest(final RestJsonResponseBody rb)
        throws Exception
    {
        return new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).entity(rb).build());
    }

    private static RestJsonResponseBody restJsonResponseBody(InvocationContext ic)
        throws Exception
    {
        return new RestJsonResponseBody(ic.request(), null);
    }

    private static void addIdentityToDeploymentOptions(InvocationContext ic, JSONObject deploymentOptions, String prop)
        throws Exception
    {
        deploymentOptions.put(prop, getName(ic));
    }

    private static void addEditSessionToDeploymentOptions(InvocationContext ic, JSONObject deploymentOptions)
        throws Exception
    {
        // The edit session name is taken from the request, so deployment operations run in the
        // caller's edit session.
        final String editSession = EditUtils.getEditSessionName(ic.request());

        deploymentOptions.put("editSession", editSession);
    }

    private static String getName(InvocationContext ic)
        throws Exception
    {
        // The bean's identity is used as its name for targets, scopes and lookups.
        return (String) BeanUtils.getIdentity(ic);
    }

    /**
     * Only exactly 200 counts as success; 201, 202 or any other status is false, which makes
     * upload redeploys stop and return that response.
     */
    private static boolean ok(Response response)
        throws Exception
    {
        return response.getStatus() == Response.Status.OK.getStatusCode();
    }
}
