/*
 * Sets up the built-in REST resources of the management service in one call to initialize. Most of
 * the work fills the object returned by BeanResourceRegistry.instance(). Each entry keys a bean
 * interface name and a property, collection or action name to a ResourceDef, which pairs a
 * metadata class with a resource class. Only a few things go straight onto the Jersey
 * ResourceConfig: versions resources, a package scan and two debug logging filters. The package
 * scan and the second versions resource are added only on an admin server that is not partitioned.
 * The method ends by naming a metadata description source and the property name patterns treated
 * as confidential.
 */
package weblogic.management.rest.bean.utils.load;

import org.glassfish.jersey.server.ResourceConfig;

import weblogic.management.rest.bean.resources.custom.AppDeploymentResource;
import weblogic.management.rest.bean.resources.custom.AppDeploymentsResource;
import weblogic.management.rest.bean.resources.custom.ChangeManagerResource;
import weblogic.management.rest.bean.resources.custom.ChangeManagerResourceMetaData;
import weblogic.management.rest.bean.resources.custom.CustomResourcesResource;
import weblogic.management.rest.bean.resources.custom.DeploymentOperationResourceMetaData;
import weblogic.management.rest.bean.resources.custom.DeploymentProgressObjectOperationResource;
import weblogic.management.rest.bean.resources.custom.DeploymentProgressObjectOperationResourceMetaData;
import weblogic.management.rest.bean.resources.custom.DeploymentProgressObjectResource;
import weblogic.management.rest.bean.resources.custom.DeploymentProgressObjectResourceMetaData;
import weblogic.management.rest.bean.resources.custom.DeploymentResourceMetaData;
import weblogic.management.rest.bean.resources.custom.DeploymentRuntimesResource;
import weblogic.management.rest.bean.resources.custom.DeploymentsResourceMetaData;
import weblogic.management.rest.bean.resources.custom.DescriptorBeanResourceMetaData;
import weblogic.management.rest.bean.resources.custom.JVMRuntimeResource;
import weblogic.management.rest.bean.resources.custom.JVMRuntimeResourceMetaData;
import weblogic.management.rest.bean.resources.custom.LibrariesResource;
import weblogic.management.rest.bean.resources.custom.LibraryResource;
import weblogic.management.rest.bean.resources.custom.PendingRestartsResource;
import weblogic.management.rest.bean.resources.custom.PendingRestartsResourceMetaData;
import weblogic.management.rest.bean.resources.custom.RedeployAppDeploymentResource;
import weblogic.management.rest.bean.resources.custom.RedeployLibraryResource;
import weblogic.management.rest.bean.resources.custom.SearchResource;
import weblogic.management.rest.bean.resources.custom.SearchResourceMetaData;
import weblogic.management.rest.bean.resources.custom.ServerLifeCycleTaskRuntimeOperationResource;
import weblogic.management.rest.bean.resources.custom.ServerRuntimesBeanResource;
import weblogic.management.rest.bean.resources.custom.ServerRuntimesBeanResourceMetaData;
import weblogic.management.rest.bean.resources.custom.SystemResourcesResource;
import weblogic.management.rest.bean.resources.custom.UpdateAppDeploymentResource;
import weblogic.management.rest.bean.resources.custom.VersionsResource;
import weblogic.management.rest.bean.resources.custom.WLDFCapturedImageCreateFormResource;
import weblogic.management.rest.bean.resources.custom.WLDFCapturedImageCreateFormResourceMetaData;
import weblogic.management.rest.bean.resources.custom.WLDFCapturedImagesResource;
import weblogic.management.rest.bean.resources.custom.WLDFCapturedImagesResourceMetaData;
import weblogic.management.rest.bean.resources.custom.WLDFLogSearchResource;
import weblogic.management.rest.bean.resources.custom.WLDFLogSearchResourceMetaData;
import weblogic.management.rest.bean.resources.custom.WLDFSystemResourceControlRuntimesResource;
import weblogic.management.rest.bean.resources.custom.WLDFSystemResourceControlRuntimesResourceMetaData;
import weblogic.management.rest.lib.bean.resources.BeanActionResourceMetaData;
import weblogic.management.rest.lib.bean.resources.BeanCollectionResourceMetaData;
import weblogic.management.rest.lib.bean.resources.SingletonChildBeanResource;
import weblogic.management.rest.lib.bean.utils.BeanResourceRegistry;
import weblogic.management.rest.lib.bean.utils.PartitionUtils;
import weblogic.management.rest.lib.bean.utils.RequestDebugLoggingFilter;
import weblogic.management.rest.lib.bean.utils.ResourceDef;
import weblogic.management.rest.lib.bean.utils.ResponseDebugLoggingFilter;
import weblogic.management.rest.lib.utils.ResourceInitializer;
import weblogic.management.rest.lib.utils.ServerUtils;

/**
 * Plugs in as a ResourceInitializer and holds no state of its own. Each call to initialize
 * registers the same entries again into the registry it looks up and into the ResourceConfig it is
 * given.
 */
public class BuiltinResourceInitializer implements ResourceInitializer {
    /**
     * Runs the registrations in a fixed sequence against two targets: the bean registry for
     * bean-level mappings, and resourceConfig for Jersey classes, packages and filters. The
     * entries are grouped by resource kind, through customResources, singletonChildResources,
     * collectionResources, collectionChildResources, actionResources and
     * taskRuntimeActionResources. A new mapping must go into the group that matches how its
     * resource is reached. Type names are passed as plain strings, so a misspelled interface name
     * is not caught when this compiles.
     */
    @Override
    public void initialize(ResourceConfig resourceConfig) {
        // Every registry call below goes through this one local reference, so all the mappings
        // land on the object that instance() returned at this point.
        BeanResourceRegistry registry = BeanResourceRegistry.instance();

        // Binds "serverRuntimes" under the domain runtime bean to the custom server runtimes pair.
        // The trailing "domainRuntime" string is an extra argument that only some custom
        // registrations pass.
        registry.customResources().register("weblogic.management.runtime.DomainRuntimeMBean", "serverRuntimes",
                ResourceDef.resourceDef(ServerRuntimesBeanResourceMetaData.class, ServerRuntimesBeanResource.class),
                "domainRuntime");

        // The same SearchResource pair is bound to "search" under three bean types: domain
        // configuration, domain runtime and server runtime. Only the server runtime entry passes
        // an extra trailing argument. Each type needs its own call; one registration does not
        // cover the others.
        registry.customResources().register("weblogic.management.configuration.DomainMBean", "search",
                ResourceDef.resourceDef(SearchResourceMetaData.class, SearchResource.class));
        registry.customResources().register("weblogic.management.runtime.DomainRuntimeMBean", "search",
                ResourceDef.resourceDef(SearchResourceMetaData.class, SearchResource.class));
        registry.customResources().register("weblogic.management.runtime.ServerRuntimeMBean", "search",
                ResourceDef.resourceDef(SearchResourceMetaData.class, SearchResource.class),
                "serverRuntime");

        // Both domain configuration entries here take a trailing argument, "edit" for
        // changeManager and "domainConfig" for pendingRestarts, so the same bean type is
        // registered with different trailing values per name.
        registry.customResources().register("weblogic.management.configuration.DomainMBean","changeManager",
                ResourceDef.resourceDef(ChangeManagerResourceMetaData.class, ChangeManagerResource.class),
                "edit");
        registry.customResources().register("weblogic.management.configuration.DomainMBean","pendingRestarts",
                ResourceDef.resourceDef(PendingRestartsResourceMetaData.class, PendingRestartsResource.class),
                "domainConfig");


        // JVMRuntime is registered as a singleton child of the server runtime bean, not as a
        // custom resource, so it goes through singletonChildResources.
        registry.singletonChildResources().register("weblogic.management.runtime.ServerRuntimeMBean", "JVMRuntime",
                ResourceDef.resourceDef(JVMRuntimeResourceMetaData.class, JVMRuntimeResource.class));

        // The domain's customResources collection gets CustomResourcesResource but keeps the
        // generic BeanCollectionResourceMetaData. Only the resource class is specialised here, not
        // the metadata.
        registry.collectionResources().register("weblogic.management.configuration.DomainMBean", "customResources",
                ResourceDef.resourceDef(BeanCollectionResourceMetaData.class, CustomResourcesResource.class));

        // Each CustomResourceMBean exposes a singleton child named "customResource", described by
        // DescriptorBeanResourceMetaData and served by the generic SingletonChildBeanResource.
        registry.singletonChildResources().register("weblogic.management.configuration.CustomResourceMBean", "customResource",
                ResourceDef.resourceDef(DescriptorBeanResourceMetaData.class, SingletonChildBeanResource.class));

        // The nine registrations from here on form a grid: three owner types (DomainMBean,
        // ResourceGroupTemplateMBean, ResourceGroupMBean) times three collections
        // (JDBCSystemResources, JMSSystemResources, WLDFSystemResources). Every cell maps to the
        // same pair: BeanCollectionResourceMetaData with SystemResourcesResource. For example, the
        // key (ResourceGroupMBean, "JMSSystemResources") gets that pair. Adding a fourth owner
        // type needs three more calls.
        registry.collectionResources().register("weblogic.management.configuration.DomainMBean", "JDBCSystemResources",
                ResourceDef.resourceDef(BeanCollectionResourceMetaData.class, SystemResourcesResource.class));

        registry.collectionResources().register("weblogic.management.configuration.DomainMBean", "JMSSystemResources",
                ResourceDef.resourceDef(BeanCollectionResourceMetaData.class, SystemResourcesResource.class));

        registry.collectionResources().register("weblogic.management.configuration.DomainMBean", "WLDFSystemResources",
                ResourceDef.resourceDef(BeanCollectionResourceMetaData.class, SystemResourcesResource.class));

        registry.collectionResources().register("weblogic.management.configuration.ResourceGroupTemplateMBean", "JDBCSystemResources",
                ResourceDef.resourceDef(BeanCollectionResourceMetaData.class, SystemResourcesResource.class));

        registry.collectionResources().register("weblogic.management.configuration.ResourceGroupTemplateMBean", "JMSSystemResources",
                ResourceDef.resourceDef(BeanCollectionResourceMetaData.class, SystemResourcesResource.class));

        registry.collectionResources().register("weblogic.management.configuration.ResourceGroupTemplateMBean", "WLDFSystemResources",
                ResourceDef.resourceDef(BeanCollectionResourceMetaData.class, SystemResourcesResource.class));

        registry.collectionResources().register("weblogic.management.configuration.ResourceGroupMBean", "JDBCSystemResources",
                ResourceDef.resourceDef(BeanCollectionResourceMetaData.class, SystemResourcesResource.class));

        registry.collectionResources().register("weblogic.management.configuration.ResourceGroupMBean", "JMSSystemResources",
                ResourceDef.resourceDef(BeanCollectionResourceMetaData.class, SystemResourcesResource.class));

        registry.collectionResources().register("weblogic.management.configuration.ResourceGroupMBean", "WLDFSystemResources",
                ResourceDef.resourceDef(BeanCollectionResourceMetaData.class, SystemResourcesResource.class));

        // Both deployment runtime collections on the deployment manager, for apps and for
        // libraries, share DeploymentRuntimesResource.
        registry.collectionResources().register("weblogic.management.runtime.DeploymentManagerMBean", "appDeploymentRuntimes",
                ResourceDef.resourceDef(BeanCollectionResourceMetaData.class, DeploymentRuntimesResource.class));

        registry.collectionResources().register("weblogic.management.runtime.DeploymentManagerMBean", "libDeploymentRuntimes",
                ResourceDef.resourceDef(BeanCollectionResourceMetaData.class, DeploymentRuntimesResource.class));

        // The imported custom VersionsResource is registered on every server, whatever the check
        // below returns.
        resourceConfig.registerClasses(VersionsResource.class);
        // Both conditions must hold. A managed server, or an admin server in a partitioned setup,
        // skips the block and gets neither the second versions class nor the package scan.
        if(ServerUtils.isAdminServer() && ! PartitionUtils.isPartitioned()){
            // This class shares its simple name with the imported VersionsResource, so it has to
            // be written out fully qualified. Importing both under the same simple name would not
            // compile.
            resourceConfig.registerClasses(weblogic.management.rest.wls.resources.VersionsResource.class);
            // Tells Jersey to scan these two packages for resource and provider classes. Anything
            // placed in them becomes active only on an admin server that is not partitioned.
            resourceConfig.packages("weblogic.management.rest.elasticity", "weblogic.management.rest.resources");
        }

        // Registers the child entries of the deployment manager's deploymentProgressObjects
        // collection with their own metadata and resource classes.
        registry.collectionChildResources().register("weblogic.management.runtime.DeploymentManagerMBean", "deploymentProgressObjects",
                ResourceDef.resourceDef(DeploymentProgressObjectResourceMetaData.class, DeploymentProgressObjectResource.class));

        // The five lifecycle actions on an application deployment runtime, start, stop, undeploy,
        // redeploy and update, all map to the same DeploymentProgressObjectOperationResource pair.
        // Only the action name in the key differs.
        registry.actionResources().register("weblogic.management.runtime.AppDeploymentRuntimeMBean", "start",
                ResourceDef.resourceDef(DeploymentProgressObjectOperationResourceMetaData.class,
                        DeploymentProgressObjectOperationResource.class));

        registry.actionResources().register("weblogic.management.runtime.AppDeploymentRuntimeMBean", "stop",
                ResourceDef.resourceDef(DeploymentProgressObjectOperationResourceMetaData.class,
                        DeploymentProgressObjectOperationResource.class));

        registry.actionResources().register("weblogic.management.runtime.AppDeploymentRuntimeMBean", "undeploy",
                ResourceDef.resourceDef(DeploymentProgressObjectOperationResourceMetaData.class,
                        DeploymentProgressObjectOperationResource.class));

        registry.actionResources().register("weblogic.management.runtime.AppDeploymentRuntimeMBean", "redeploy",
                ResourceDef.resourceDef(DeploymentProgressObjectOperationResourceMetaData.class,
                        DeploymentProgressObjectOperationResource.class));

        registry.actionResources().register("weblogic.management.runtime.AppDeploymentRuntimeMBean", "update",
                ResourceDef.resourceDef(DeploymentProgressObjectOperationResourceMetaData.class,
                        DeploymentProgressObjectOperationResource.class));

        // A library deployment runtime gets only undeploy and redeploy. There is no start, stop or
        // update entry for it in this method.
        registry.actionResources().register("weblogic.management.runtime.LibDeploymentRuntimeMBean", "undeploy",
                ResourceDef.resourceDef(DeploymentProgressObjectOperationResourceMetaData.class,
                        DeploymentProgressObjectOperationResource.class));

        registry.actionResources().register("weblogic.management.runtime.LibDeploymentRuntimeMBean", "redeploy",
                ResourceDef.resourceDef(DeploymentProgressObjectOperationResourceMetaData.class,
                        DeploymentProgressObjectOperationResource.class));

        // The deployment manager gets five actions through the same operation pair: deploy,
        // distribute, redeploy, update and undeploy. The keys differ from the runtime bean keys
        // above only by type name, so (DeploymentManagerMBean, "redeploy") and
        // (AppDeploymentRuntimeMBean, "redeploy") are separate entries.
        registry.actionResources().register("weblogic.management.runtime.DeploymentManagerMBean", "deploy",
                ResourceDef.resourceDef(DeploymentProgressObjectOperationResourceMetaData.class,
                        DeploymentProgressObjectOperationResource.class));

        registry.actionResources().register("weblogic.management.runtime.DeploymentManagerMBean", "distribute",
                ResourceDef.resourceDef(DeploymentProgressObjectOperationResourceMetaData.class,
                        DeploymentProgressObjectOperationResource.class));

        registry.actionResources().register("weblogic.management.runtime.DeploymentManagerMBean", "redeploy",
                ResourceDef.resourceDef(DeploymentProgressObjectOperationResourceMetaData.class,
                        DeploymentProgressObjectOperationResource.class));

        registry.actionResources().register("weblogic.management.runtime.DeploymentManagerMBean", "update",
                ResourceDef.resourceDef(DeploymentProgressObjectOperationResourceMetaData.class,
                        DeploymentProgressObjectOperationResource.class));

        registry.actionResources().register("weblogic.management.runtime.DeploymentManagerMBean", "undeploy",
                ResourceDef.resourceDef(DeploymentProgressObjectOperationResourceMetaData.class,
                        DeploymentProgressObjectOperationResource.class));

        // The server lifecycle actions go through taskRuntimeActionResources, not actionResources.
        // Their metadata is the generic BeanActionResourceMetaData, whereas the deployment actions
        // above use the deployment-specific metadata class.
        registry.taskRuntimeActionResources().register("weblogic.management.runtime.ServerLifeCycleRuntimeMBean", "start",
                ResourceDef.resourceDef(BeanActionResourceMetaData.class,
                        ServerLifeCycleTaskRuntimeOperationResource.class));

        // Apart from the action name, shutdown is registered exactly like start, with the same
        // metadata and resource pair.
        registry.taskRuntimeActionResources().register("weblogic.management.runtime.ServerLifeCycleRuntimeMBean", "shutdown",
                ResourceDef.resourceDef(BeanActionResourceMetaData.class,
                        ServerLifeCycleTaskRuntimeOperationResource.class));

        // Suspend is registered with the same pair as the other lifecycle actions.
        registry.taskRuntimeActionResources().register("weblogic.management.runtime.ServerLifeCycleRuntimeMBean", "suspend",
                ResourceDef.resourceDef(BeanActionResourceMetaData.class,
                        ServerLifeCycleTaskRuntimeOperationResource.class));

        // Resume completes the suspend and resume pair under the same registration form.
        registry.taskRuntimeActionResources().register("weblogic.management.runtime.ServerLifeCycleRuntimeMBean", "resume",
                ResourceDef.resourceDef(BeanActionResourceMetaData.class,
                        ServerLifeCycleTaskRuntimeOperationResource.class));

        // The forced variants, forceSuspend here and forceShutdown next, are distinct action names
        // with their own registrations but use the same pair.
        registry.taskRuntimeActionResources().register("weblogic.management.runtime.ServerLifeCycleRuntimeMBean", "forceSuspend",
                ResourceDef.resourceDef(BeanActionResourceMetaData.class,
                        ServerLifeCycleTaskRuntimeOperationResource.class));

        // After this call the lifecycle bean has six task runtime actions registered.
        registry.taskRuntimeActionResources().register("weblogic.management.runtime.ServerLifeCycleRuntimeMBean", "forceShutdown",
                ResourceDef.resourceDef(BeanActionResourceMetaData.class,
                        ServerLifeCycleTaskRuntimeOperationResource.class));

        // The appDeployments and libraries collections are registered for the same three owner
        // types as the system resources. Both share DeploymentsResourceMetaData but use different
        // resource classes: AppDeploymentsResource versus LibrariesResource.
        registry.collectionResources().register("weblogic.management.configuration.DomainMBean", "appDeployments",
                ResourceDef.resourceDef(DeploymentsResourceMetaData.class, AppDeploymentsResource.class));

        registry.collectionResources().register("weblogic.management.configuration.ResourceGroupMBean", "appDeployments",
                ResourceDef.resourceDef(DeploymentsResourceMetaData.class, AppDeploymentsResource.class));

        registry.collectionResources().register("weblogic.management.configuration.ResourceGroupTemplateMBean", "appDeployments",
                ResourceDef.resourceDef(DeploymentsResourceMetaData.class, AppDeploymentsResource.class));

        registry.collectionResources().register("weblogic.management.configuration.DomainMBean", "libraries",
                ResourceDef.resourceDef(DeploymentsResourceMetaData.class, LibrariesResource.class));

        registry.collectionResources().register("weblogic.management.configuration.ResourceGroupMBean", "libraries",
                ResourceDef.resourceDef(DeploymentsResourceMetaData.class, LibrariesResource.class));

        registry.collectionResources().register("weblogic.management.configuration.ResourceGroupTemplateMBean", "libraries",
                ResourceDef.resourceDef(DeploymentsResourceMetaData.class, LibrariesResource.class));

        // These six calls repeat the previous six keys in collectionChildResources rather than
        // collectionResources. The same (type, name) pair therefore appears in both groups with
        // different classes. For example, (DomainMBean, "appDeployments") maps to
        // AppDeploymentsResource as a collection and to AppDeploymentResource for its children.
        registry.collectionChildResources().register("weblogic.management.configuration.DomainMBean", "appDeployments",
                ResourceDef.resourceDef(DeploymentResourceMetaData.class, AppDeploymentResource.class));

        registry.collectionChildResources().register("weblogic.management.configuration.ResourceGroupMBean", "appDeployments",
                ResourceDef.resourceDef(DeploymentResourceMetaData.class, AppDeploymentResource.class));

        registry.collectionChildResources().register("weblogic.management.configuration.ResourceGroupTemplateMBean", "appDeployments",
                ResourceDef.resourceDef(DeploymentResourceMetaData.class, AppDeploymentResource.class));

        // Library children get LibraryResource, but the metadata class stays the same as for
        // application children.
        registry.collectionChildResources().register("weblogic.management.configuration.DomainMBean", "libraries",
                ResourceDef.resourceDef(DeploymentResourceMetaData.class, LibraryResource.class));

        registry.collectionChildResources().register("weblogic.management.configuration.ResourceGroupMBean", "libraries",
                ResourceDef.resourceDef(DeploymentResourceMetaData.class, LibraryResource.class));

        registry.collectionChildResources().register("weblogic.management.configuration.ResourceGroupTemplateMBean", "libraries",
                ResourceDef.resourceDef(DeploymentResourceMetaData.class, LibraryResource.class));

        // These three custom registrations pass an extra false before the name, unlike every
        // earlier customResources call. Each also passes a trailing "edit" string. Applications
        // get both redeploy and update, while libraries get only redeploy.
        registry.customResources().register("weblogic.management.configuration.AppDeploymentMBean", false, "redeploy",
                ResourceDef.resourceDef(DeploymentOperationResourceMetaData.class, RedeployAppDeploymentResource.class),
                "edit");

        registry.customResources().register("weblogic.management.configuration.AppDeploymentMBean", false, "update",
                ResourceDef.resourceDef(DeploymentOperationResourceMetaData.class, UpdateAppDeploymentResource.class),
                "edit");

        registry.customResources().register("weblogic.management.configuration.LibraryMBean", false, "redeploy",
                ResourceDef.resourceDef(DeploymentOperationResourceMetaData.class, RedeployLibraryResource.class),
                "edit");

        // The WLDF data access runtime also gets a "search" entry, but with its own log search
        // pair. Keys are per type, so this does not collide with the search entries for the domain
        // and server beans.
        registry.customResources().register("weblogic.management.runtime.WLDFDataAccessRuntimeMBean",
                "search",
                ResourceDef.resourceDef(WLDFLogSearchResourceMetaData.class, WLDFLogSearchResource.class));
        // Captured images are registered on both the partition image runtime and the image
        // runtime, with an identical pair for each.
        registry.customResources().register("weblogic.management.runtime.WLDFPartitionImageRuntimeMBean",
                "capturedImages",
                ResourceDef.resourceDef(WLDFCapturedImagesResourceMetaData.class, WLDFCapturedImagesResource.class));
        registry.customResources().register("weblogic.management.runtime.WLDFImageRuntimeMBean",
                "capturedImages",
                ResourceDef.resourceDef(WLDFCapturedImagesResourceMetaData.class, WLDFCapturedImagesResource.class));
        // The create form resource is likewise registered on both image runtime types with the
        // same pair.
        registry.customResources().register("weblogic.management.runtime.WLDFPartitionImageRuntimeMBean",
                "capturedImageCreateForm",
                ResourceDef.resourceDef(WLDFCapturedImageCreateFormResourceMetaData.class, WLDFCapturedImageCreateFormResource.class));
        registry.customResources().register("weblogic.management.runtime.WLDFImageRuntimeMBean",
                "capturedImageCreateForm",
                ResourceDef.resourceDef(WLDFCapturedImageCreateFormResourceMetaData.class, WLDFCapturedImageCreateFormResource.class));
        // A collection on the control runtime bean that is served by its own metadata and resource
        // classes rather than the generic collection metadata.
        registry.collectionResources().register("weblogic.management.runtime.WLDFControlRuntimeMBean", "systemResourceControls",
                ResourceDef.resourceDef(WLDFSystemResourceControlRuntimesResourceMetaData.class, WLDFSystemResourceControlRuntimesResource.class));

        // Hands the registry a description source name together with the class loader that loaded
        // this initializer, which it uses for the lookup.
        registry.registerResourceMetaDataDescriptions("weblogic.management.rest.bean.resources.ResourceMetaDataDescriptions", this.getClass().getClassLoader());

        // Register substrings that can be matched to identify confidential bean properties
        registry.registerConfidentialPropertyNamePattern("password");
        // Each call adds one more substring pattern alongside "password" above. The five calls
        // together cover passphrase, credential, encrypted and secret as well. Adding a new
        // sensitive term means adding another call like these.
        registry.registerConfidentialPropertyNamePattern("passphrase");
        registry.registerConfidentialPropertyNamePattern("credential");
        registry.registerConfidentialPropertyNamePattern("encrypted");
        registry.registerConfidentialPropertyNamePattern("secret");

        // Both debug logging filters are registered by class on every server, outside the
        // admin-server check. They are the last step, after all the registry entries.
        resourceConfig.register(RequestDebugLoggingFilter.class);
        resourceConfig.register(ResponseDebugLoggingFilter.class);
    }
}
