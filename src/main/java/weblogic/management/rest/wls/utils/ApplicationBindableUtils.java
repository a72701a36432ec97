/*
 * Reads an application's WebLogic deployment configuration and lists every JNDI binding its
 * descriptors declare as JSON "bindables", and writes edited JNDI names back into that
 * configuration. The read side walks the application-level descriptors, then each module's
 * descriptors. It pushes a scope object onto a shared path list on entering each element and pops
 * it on leaving, and each bindable records that path. The write side runs inside a configuration
 * transaction: it turns each submitted path into a stack and pops scopes from its front to find
 * the bean whose name matches, then sets the JNDI name. Both sides release the deployment
 * configuration when they finish, including on failure.
 */
package weblogic.management.rest.wls.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Stack;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.utils.JsonUtil;

import weblogic.j2ee.descriptor.wl.EjbReferenceDescriptionBean;
import weblogic.j2ee.descriptor.wl.MessageDestinationDescriptorBean;
import weblogic.j2ee.descriptor.wl.MessageDrivenDescriptorBean;
import weblogic.j2ee.descriptor.wl.ResourceDescriptionBean;
import weblogic.j2ee.descriptor.wl.ResourceEnvDescriptionBean;
import weblogic.j2ee.descriptor.wl.WeblogicApplicationBean;
import weblogic.j2ee.descriptor.wl.WeblogicEjbJarBean;
import weblogic.j2ee.descriptor.wl.WeblogicEnterpriseBeanBean;
import weblogic.j2ee.descriptor.wl.WeblogicWebAppBean;
import weblogic.management.configuration.AppDeploymentMBean;
import weblogic.management.mbeanservers.edit.AppDeploymentConfigurationMBean;
import weblogic.management.mbeanservers.edit.AppDeploymentConfigurationManagerMBean;
import weblogic.management.mbeanservers.edit.AppDeploymentConfigurationModuleMBean;
import weblogic.management.mbeanservers.edit.ApplicationDescriptorMBean;
import weblogic.management.mbeanservers.edit.DescriptorMBean;
import weblogic.management.mbeanservers.edit.EJBDescriptorMBean;
import weblogic.management.mbeanservers.edit.WebAppDescriptorMBean;
import weblogic.management.rest.lib.utils.ConfigurationTransaction;
import weblogic.management.rest.utils.MBeanUtils;

/**
 * Utility class that gathers up application bindable information.
 *
 */

public class ApplicationBindableUtils {

	/**
	 * Uses a new WlsTargetFilter to look up the application, so callers that do not pass a filter
	 * get the default target filtering.
	 */
	public static JSONObject getBindables(HttpServletRequest request, String appName) throws Exception {
		return getBindables(request, appName, new WlsTargetFilter());
	}

    /**
     * Returns null when no deployment matches appName and the filter. Otherwise it returns an
     * object with "writeable" and a "bindables" list that holds one entry per JNDI binding found,
     * in walk order.
     */
    public static JSONObject getBindables(HttpServletRequest request, String appName, TargetFilter targetFilter) throws Exception {

		AppDeploymentMBean app = ApplicationUtils.getAppDeploymentMBean(request, appName, targetFilter);
		if (app == null) {
			return null;
		}

		JSONObject results = new JSONObject();
		// Set to true unconditionally; nothing in this method checks edit rights.
		boolean isWriteable = true;
		JsonUtil.put(results, "writeable", isWriteable);

		// walk all application descriptor elements and add to the list
		LinkedList<JSONObject> path = new LinkedList<JSONObject>();
		ArrayList<JSONObject> bindables = new ArrayList<JSONObject>();
		// The path starts empty, and every push in the walk is matched by a pop, so scopes from
		// one descriptor do not leak into the next.
		addBindables(request, app, bindables, path);

		results.put("bindables", bindables);
		return results;
	}

	/**
	 * Loads a read-only deployment configuration from the application's absolute plan path.
	 * Application-level descriptors are walked with an empty path, and each module's descriptors
	 * are walked under a scope that names that module.
	 */
	private static void addBindables(HttpServletRequest request, AppDeploymentMBean app, ArrayList<JSONObject> bindables,
			LinkedList<JSONObject> path) throws Exception {
		AppDeploymentConfigurationManagerMBean appDeploymentConfigurationManager = MBeanUtils.getEditServiceMBean(request)
				.getAppDeploymentConfigurationManager();

		try {
			// This load is paired with the release in the finally block. The update path opens the
			// configuration with editDeploymentConfiguration instead.
			AppDeploymentConfigurationMBean appDeploymentConfiguration = appDeploymentConfigurationManager
					.loadDeploymentConfiguration(app.getName(), app.getAbsolutePlanPath());

			DescriptorMBean[] descriptors = appDeploymentConfiguration.getDescriptors();
			if (descriptors != null) {
				for (DescriptorMBean descriptor : descriptors) {
					addBindables(request, descriptor, bindables, path);
				}
			}

			for (AppDeploymentConfigurationModuleMBean module : appDeploymentConfiguration.getModules()) {
				descriptors = module.getDescriptors();
				// The module scope has a name but no id. Its type string, upper-cased, is the enum
				// constant APPDEPLOYMENTCONFIGURATIONMODULEMBEAN, which doWork needs in order to
				// resolve the module by name.
				pushDescriptorScope(path, module.getName(), null, "AppDeploymentConfigurationModuleMBean");
				if (descriptors != null) {
					for (DescriptorMBean mbean : descriptors) {
						addBindables(request, mbean, bindables, path);
					}
				}

				popDescriptorScope(path);
			}
		} finally {
			// Runs even when loading or walking throws, so the configuration held for this
			// application name is released on every exit.
			appDeploymentConfigurationManager.releaseDeploymentConfiguration(app.getName());
		}
	}

	/**
	 * Covers the four kinds of reference an application descriptor can hold. Each entry is scoped
	 * by its reference name and id before its bindable is added, and the scope is popped straight
	 * after.
	 */
	private static void addBindables(HttpServletRequest request, WeblogicApplicationBean weblogicApplicationBean,
			ArrayList<JSONObject> bindables, LinkedList<JSONObject> path) throws Exception {
		if (weblogicApplicationBean == null) {
			return;
		}

		ResourceDescriptionBean[] resourceDescriptionBeans = weblogicApplicationBean.getResourceDescriptions();
		if (resourceDescriptionBeans != null) {
			for (ResourceDescriptionBean resourceDescriptionBean : resourceDescriptionBeans) {
				pushDescriptorScope(path, resourceDescriptionBean.getResRefName(), resourceDescriptionBean.getId(),
						"ResourceDescriptionBean");

				addBindables(request, resourceDescriptionBean, bindables, path);
				popDescriptorScope(path);
			}
		}

		ResourceEnvDescriptionBean[] resourceEnvDescriptionBeans = weblogicApplicationBean.getResourceEnvDescriptions();
		if (resourceEnvDescriptionBeans != null) {
			for (ResourceEnvDescriptionBean resourceEnvDescriptionBean : resourceEnvDescriptionBeans) {
				pushDescriptorScope(path, resourceEnvDescriptionBean.getResourceEnvRefName(),
						resourceEnvDescriptionBean.getId(), "ResourceEnvDescriptionBean");

				addBindables(request, resourceEnvDescriptionBean, bindables, path);
				popDescriptorScope(path);
			}
		}

		EjbReferenceDescriptionBean[] ejbReferenceDescriptionBeans = weblogicApplicationBean.getEjbReferenceDescriptions();
		if (ejbReferenceDescriptionBeans != null) {
			for (EjbReferenceDescriptionBean ejbReferenceDescriptionBean : ejbReferenceDescriptionBeans) {
				pushDescriptorScope(path, ejbReferenceDescriptionBean.getEjbRefName(),
						ejbReferenceDescriptionBean.getId(), "EjbReferenceDescriptionBean");

				addBindables(request, ejbReferenceDescriptionBean, bindables, path);
				popDescriptorScope(path);
			}
		}

		MessageDestinationDescriptorBean[] messageDestinationDescriptorBeans = weblogicApplicationBean
				.getMessageDestinationDescriptors();
		if (messageDestinationDescriptorBeans != null) {
			for (MessageDestinationDescriptorBean messageDestinationDescriptorBean : messageDestinationDescriptorBeans) {
				pushDescriptorScope(path, messageDestinationDescriptorBean.getMessageDestinationName(),
						messageDestinationDescriptorBean.getId(), "MessageDestinationDescriptorBean");

				addBindables(request, messageDestinationDescriptorBean, bindables, path);
				popDescriptorScope(path);
			}
		}
	}

	/**
	 * Enterprise beans are not scoped here because the per-bean method pushes and pops its own
	 * scope. Message destinations are scoped here, as in the application and web walks.
	 */
	public static void addBindables(HttpServletRequest request, WeblogicEjbJarBean weblogicEjbJarBean, ArrayList<JSONObject> bindables,
			LinkedList<JSONObject> path) throws Exception {
		if (weblogicEjbJarBean == null) {
			return;
		}

		WeblogicEnterpriseBeanBean[] weblogicEnterpriseBeanBeans = weblogicEjbJarBean.getWeblogicEnterpriseBeans();
		if (weblogicEnterpriseBeanBeans != null) {
			for (WeblogicEnterpriseBeanBean weblogicEnterpriseBeanBean : weblogicEnterpriseBeanBeans) {
				addBindables(request, weblogicEnterpriseBeanBean, bindables, path);
			}
		}

		MessageDestinationDescriptorBean[] messageDestinationDescriptorBeans = weblogicEjbJarBean
				.getMessageDestinationDescriptors();
		if (messageDestinationDescriptorBeans != null) {
			for (MessageDestinationDescriptorBean messageDestinationDescriptorBean : messageDestinationDescriptorBeans) {
				pushDescriptorScope(path, messageDestinationDescriptorBean.getMessageDestinationName(),
						messageDestinationDescriptorBean.getId(), "MessageDestinationDescriptorBean");

				addBindables(request, messageDestinationDescriptorBean, bindables, path);
				popDescriptorScope(path);
			}
		}
	}

	/**
	 * Pushes one scope for the bean that stays open for all its children and closes at the end.
	 * The early null return happens before the push, so the path stays balanced.
	 */
	private static void addBindables(HttpServletRequest request, WeblogicEnterpriseBeanBean weblogicEnterpriseBeanBean,
			ArrayList<JSONObject> bindables, LinkedList<JSONObject> path) throws Exception {
		if (weblogicEnterpriseBeanBean == null) {
			return;
		}

		pushDescriptorScope(path, weblogicEnterpriseBeanBean.getEjbName(), weblogicEnterpriseBeanBean.getId(),
				"WeblogicEnterpriseBeanBean");

		// A message-driven descriptor is read only when it is explicitly set, so session beans
		// produce no message-driven bindables.
		if (weblogicEnterpriseBeanBean.isMessageDrivenDescriptorSet()) {
			MessageDrivenDescriptorBean messageDrivenDescriptorBean = weblogicEnterpriseBeanBean.getMessageDrivenDescriptor();

			// This scope has no name, only an id and a type. That is why updateEnterpriseBean
			// reads the name with optString rather than getString.
			pushDescriptorScope(path, null, messageDrivenDescriptorBean.getId(), "MessageDrivenDescriptorBean");

			addBindables(request, messageDrivenDescriptorBean, bindables, path);
			popDescriptorScope(path);
		}

		ResourceDescriptionBean[] resourceDescriptionBeans = weblogicEnterpriseBeanBean.getResourceDescriptions();
		if (resourceDescriptionBeans != null) {
			for (ResourceDescriptionBean resourceDescriptionBean : resourceDescriptionBeans) {
				pushDescriptorScope(path, resourceDescriptionBean.getResRefName(), resourceDescriptionBean.getId(),
						"ResourceDescriptionBean");

				addBindables(request, resourceDescriptionBean, bindables, path);
				popDescriptorScope(path);
			}
		}

		// Closes the bean scope opened at the top of this method.
		popDescriptorScope(path);
	}

	/**
	 * Handles the same four reference kinds as the application walk, so a web module's bindables
	 * carry paths with the same leaf types.
	 */
	private static void addBindables(HttpServletRequest request, WeblogicWebAppBean weblogicWebAppBean,
			ArrayList<JSONObject> bindables, LinkedList<JSONObject> path) throws Exception {
		if (weblogicWebAppBean == null) {
			return;
		}

		ResourceDescriptionBean[] resourceDescriptionBeans = weblogicWebAppBean.getResourceDescriptions();
		if (resourceDescriptionBeans != null) {
			for (ResourceDescriptionBean resourceDescriptionBean : resourceDescriptionBeans) {
				pushDescriptorScope(path, resourceDescriptionBean.getResRefName(), resourceDescriptionBean.getId(),
						"ResourceDescriptionBean");

				addBindables(request, resourceDescriptionBean, bindables, path);
				popDescriptorScope(path);
			}
		}

		ResourceEnvDescriptionBean[] resourceEnvDescriptionBeans = weblogicWebAppBean.getResourceEnvDescriptions();
		if (resourceEnvDescriptionBeans != null) {
			for (ResourceEnvDescriptionBean resourceEnvDescriptionBean : resourceEnvDescriptionBeans) {
				pushDescriptorScope(path, resourceEnvDescriptionBean.getResourceEnvRefName(),
						resourceEnvDescriptionBean.getId(), "ResourceEnvDescriptionBean");

				addBindables(request, resourceEnvDescriptionBean, bindables, path);
				popDescriptorScope(path);
			}
		}

		EjbReferenceDescriptionBean[] ejbReferenceDescriptionBeans = weblogicWebAppBean.getEjbReferenceDescriptions();
		if (ejbReferenceDescriptionBeans != null) {
			for (EjbReferenceDescriptionBean ejbReferenceDescriptionBean : ejbReferenceDescriptionBeans) {
				pushDescriptorScope(path, ejbReferenceDescriptionBean.getEjbRefName(),
						ejbReferenceDescriptionBean.getId(), "EjbReferenceDescriptionBean");

				addBindables(request, ejbReferenceDescriptionBean, bindables, path);
				popDescriptorScope(path);
			}
		}

		MessageDestinationDescriptorBean[] messageDestinationDescriptorBeans = weblogicWebAppBean
				.getMessageDestinationDescriptors();
		if (messageDestinationDescriptorBeans != null) {
			for (MessageDestinationDescriptorBean messageDestinationDescriptorBean : messageDestinationDescriptorBeans) {
				pushDescriptorScope(path, messageDestinationDescriptorBean.getMessageDestinationName(),
						messageDestinationDescriptorBean.getId(), "MessageDestinationDescriptorBean");

				addBindables(request, messageDestinationDescriptorBean, bindables, path);
				popDescriptorScope(path);
			}
		}
	}

	/**
	 * Emits three bindables that share one path and differ only in "name". On update, doWork
	 * passes that name as attrName, and updateEnterpriseBean uses it to choose which of the three
	 * setters to call.
	 */
	private static void addBindables(HttpServletRequest request, MessageDrivenDescriptorBean messageDrivenDescriptorBean,
			ArrayList<JSONObject> bindables, LinkedList<JSONObject> path) throws Exception {
		if (messageDrivenDescriptorBean == null) {
			return;
		}

		JSONObject resourceAdapterJNDIName = new JSONObject();
		resourceAdapterJNDIName.put("name", "ResourceAdapterJNDIName");
		resourceAdapterJNDIName.put("path", path);
		resourceAdapterJNDIName.put("type", "resource adapter");
		resourceAdapterJNDIName.put("jndiName", messageDrivenDescriptorBean.getResourceAdapterJNDIName());
		bindables.add(resourceAdapterJNDIName);

		JSONObject destinationJNDIName = new JSONObject();
		destinationJNDIName.put("name", "DestinationJNDIName");
		destinationJNDIName.put("path", path);
		destinationJNDIName.put("type", "jms destination");
		destinationJNDIName.put("jndiName", messageDrivenDescriptorBean.getDestinationJNDIName());
		bindables.add(destinationJNDIName);

		JSONObject connectionFactoryJNDIName = new JSONObject();
		connectionFactoryJNDIName.put("name", "ConnectionFactoryJNDIName");
		connectionFactoryJNDIName.put("path", path);
		connectionFactoryJNDIName.put("type", "jms connection factory");
		connectionFactoryJNDIName.put("jndiName", messageDrivenDescriptorBean.getConnectionFactoryJNDIName());
		bindables.add(connectionFactoryJNDIName);
	}

	/**
	 * Produces a single "ejb" bindable keyed "JNDIName". On update, it is matched back by the EJB
	 * reference name stored in its leaf scope.
	 */
	private static void addBindables(HttpServletRequest request, EjbReferenceDescriptionBean ejbReferenceDescriptionBean,
			ArrayList<JSONObject> bindables, LinkedList<JSONObject> path) throws Exception {
		if (ejbReferenceDescriptionBean == null) {
			return;
		}

		JSONObject binding = new JSONObject();

		binding.put("name", "JNDIName");
		binding.put("path", path);
		binding.put("type", "ejb");
		binding.put("jndiName", ejbReferenceDescriptionBean.getJNDIName());

		bindables.add(binding);
	}

	/**
	 * Produces a single "jms destination" bindable. The update side applies it through
	 * setDestinationJNDIName after matching the message destination name.
	 */
	private static void addBindables(HttpServletRequest request,
			MessageDestinationDescriptorBean messageDestinationDescriptorBean, ArrayList<JSONObject> bindables,
			LinkedList<JSONObject> path) throws Exception {
		if (messageDestinationDescriptorBean == null) {
			return;
		}

		JSONObject binding = new JSONObject();

		binding.put("name", "DestinationJNDIName");
		binding.put("path", path);
		binding.put("type", "jms destination");
		binding.put("jndiName", messageDestinationDescriptorBean.getDestinationJNDIName());

		bindables.add(binding);
	}

	/**
	 * Unlike the other bindable builders, this one and the resource-env builder write no "type"
	 * key. Their entries carry only name, path and jndiName.
	 */
	private static void addBindables(HttpServletRequest request, ResourceDescriptionBean resourceDescriptionBean,
			ArrayList<JSONObject> bindables, LinkedList<JSONObject> path) throws Exception {
		if (resourceDescriptionBean == null) {
			return;
		}

		JSONObject binding = new JSONObject();

		binding.put("name", "JNDIName");
		binding.put("path", path);
		binding.put("jndiName", resourceDescriptionBean.getJNDIName());

		bindables.add(binding);
	}

	private static void addBindables(HttpServletRequest request, ResourceEnvDescriptionBean resourceEnvDescriptionBean,
			ArrayList<JSONObject> bindables, LinkedList<JSONObject> path) throws Exception {
		if (resourceEnvDescriptionBean == null) {
			return;
		}

		JSONObject binding = new JSONObject();

		binding.put("name", "JNDIName");
		binding.put("path", path);
		binding.put("jndiName", resourceEnvDescriptionBean.getJNDIName());

		bindables.add(binding);
	}

	/**
	 * Opens a scope named after the descriptor and hands off to the walker for each descriptor
	 * interface it implements. The three instanceof checks are independent, not else-if.
	 */
	private static void addBindables(HttpServletRequest request, DescriptorMBean descriptor, ArrayList<JSONObject> bindables,
			LinkedList<JSONObject> path) throws Exception {
		// The update side recognises the names "ApplicationDescriptor", "WebAppDescriptor" and
		// "EJBDescriptor" in this scope. A descriptor with any other name is listed but cannot be
		// written back.
		pushDescriptorScope(path, descriptor.getName(), null, "DescriptorMBean");

		if (descriptor instanceof ApplicationDescriptorMBean) {
			WeblogicApplicationBean weblogicApplicationBean = ((ApplicationDescriptorMBean) descriptor)
					.getWeblogicApplicationDescriptor();

			addBindables(request, weblogicApplicationBean, bindables, path);
		}

		if (descriptor instanceof EJBDescriptorMBean) {
			WeblogicEjbJarBean weblogicEjbJarBean = ((EJBDescriptorMBean) descriptor).getWeblogicEJBDescriptor();

			addBindables(request, weblogicEjbJarBean, bindables, path);
		}

		if (descriptor instanceof WebAppDescriptorMBean) {
			WeblogicWebAppBean weblogicWebAppBean = ((WebAppDescriptorMBean) descriptor).getWeblogicWebAppDescriptor();

			addBindables(request, weblogicWebAppBean, bindables, path);
		}

		popDescriptorScope(path);
	}

	/**
	 * Builds one path segment. Name and id are left out when null, and the id is stored under the
	 * key "path". The type is always written and must upper-case to a BeanType constant for the
	 * update side to accept it.
	 */
	private static void pushDescriptorScope(LinkedList<JSONObject> scopes, String name, String id, String type) {
		JSONObject scope = new JSONObject();
		if (name != null) {
			JsonUtil.put(scope, "name", name);
		}
		
		if (id != null) {
			JsonUtil.put(scope, "path", id);
		}
		
		JsonUtil.put(scope, "type", type);
		scopes.addLast(scope);
	}

	/**
	 * Removes the newest segment. Calling it on an empty list makes LinkedList throw
	 * NoSuchElementException, so each call needs a matching earlier push.
	 */
	private static void popDescriptorScope(LinkedList<JSONObject> scopes) {
		scopes.removeLast();
	}
	
	/**
	 * Updates the application bindables properties
	 * @param request 	current HttpServletRequest
	 * @param appName   name of the application being updated
	 * @param item 		The entity which holds the properties for the application
	 * @return result  	result of the transaction
	 * @throws Exception
	 */
	public static ConfigurationTransaction.Result updateApplicationBindables(HttpServletRequest request, String appName, JSONObject item) throws Exception {
        // The deployment configuration opened for editing in doWork is released after the
        // transaction finishes, also when it throws.
        ConfigurationTransaction.Result result;
        // The JSON item is handed to the transaction, which calls
        // ApplicationBindablesUpdater.doWork to apply the changes.
        try {
            result = WlsConfigurationTransaction.doTransaction(request, item, new ApplicationBindablesUpdater(appName), true);
        } finally {
            // We are done editing the deployment configuration, release it
            AppDeploymentConfigurationManagerMBean configManager = MBeanUtils.getEditServiceMBean(request)
                                                                            .getAppDeploymentConfigurationManager();
            configManager.releaseDeploymentConfiguration(appName);
        }
        return result;
    }

	/**
	 * An implementation of the TransactionContents interface.
	 *
	 */
	protected static class ApplicationBindablesUpdater implements ConfigurationTransaction.TransactionContents
	{
		/**
		 * Set once in the constructor and used both to look up the deployment and to open its
		 * configuration for editing.
		 */
		private String appName;

		/**
		 * Each constant is the upper-cased form of a type string written by pushDescriptorScope.
		 * For example, "ResourceEnvDescriptionBean" becomes RESOURCEENVDESCRIPTIONBEAN.
		 */
		private enum BeanType
		{
			APPDEPLOYMENTCONFIGURATIONMODULEMBEAN,
			DESCRIPTORMBEAN,
			WEBLOGICENTERPRISEBEANBEAN,
			RESOURCEDESCRIPTIONBEAN,
			RESOURCEENVDESCRIPTIONBEAN,
			EJBREFERENCEDESCRIPTIONBEAN,
			MESSAGEDESTINATIONDESCRIPTORBEAN,
			MESSAGEDRIVENDESCRIPTORBEAN
		}

		public ApplicationBindablesUpdater(String appName)
		{
			this.appName = appName;
		}

		// find the weblogic application descriptor among the application-level descriptors
		private WeblogicApplicationBean getWeblogicApplication( AppDeploymentConfigurationMBean config )
		{
			// Returns the first application descriptor's WebLogic bean, or null when there are no
			// descriptors or none of them is an application descriptor.
			DescriptorMBean[] descriptors = config.getDescriptors();
			if( descriptors == null )
			{
				return null;
			}

			for( DescriptorMBean descriptor : descriptors )
			{
				if( descriptor instanceof ApplicationDescriptorMBean )
				{
					ApplicationDescriptorMBean appDescriptor = (ApplicationDescriptorMBean) descriptor;
					return  appDescriptor.getWeblogicApplicationDescriptor();
				}
			}

			return null;
		}

		/**
		 * Reads the remaining leaf scope with firstElement, which for a Vector-backed Stack is the
		 * bottom entry, meaning the last entry of the submitted path. With path
		 * [ApplicationDescriptor, ResourceDescriptionBean "jdbc/ds"], only the leaf is left after
		 * doWork pops. Every reference with that name is updated, and the id is ignored.
		 */
		private void updateWebLogicApplication(WeblogicApplicationBean weblogicApplication, Stack<JSONObject> path, String jndiName) throws Exception
		{
			if( weblogicApplication != null )
			{
				// Reads the scope without popping it. A path with no leaf left would throw
				// NoSuchElementException here.
				JSONObject node = path.firstElement();
				// getString throws JSONException if the leaf scope has no name, so leaves must
				// carry their reference name.
				String name = node.getString( "name" );

				switch( getBeanType( node ) )
				{
					case RESOURCEDESCRIPTIONBEAN:
						for( ResourceDescriptionBean bean : weblogicApplication.getResourceDescriptions() )
						{
							if( name.equals(bean.getResRefName()) )
							{
								bean.setJNDIName( jndiName );
							}
						}
						break;

    				case RESOURCEENVDESCRIPTIONBEAN:
    					for( ResourceEnvDescriptionBean bean  : weblogicApplication.getResourceEnvDescriptions() )
						{
							if( name.equals(bean.getResourceEnvRefName()) )
							{
								bean.setJNDIName(jndiName);
							}
						}
						break;

    				case EJBREFERENCEDESCRIPTIONBEAN:
    					for( EjbReferenceDescriptionBean bean : weblogicApplication.getEjbReferenceDescriptions() )
						{
							if( name.equals(bean.getEjbRefName()) )
							{
								bean.setJNDIName(jndiName);
							}
						}
						break;

    				case MESSAGEDESTINATIONDESCRIPTORBEAN:
    					for( MessageDestinationDescriptorBean bean : weblogicApplication.getMessageDestinationDescriptors() )
						{
							if( name.equals(bean.getMessageDestinationName()) )
							{
								bean.setDestinationJNDIName(jndiName);
							}
						}
						break;

					default:
						break;
				}
			}
		}

		/**
		 * Uses only the first web-app descriptor in the module. The leaf is then matched by
		 * reference name in the same way as at application level, and every match is set.
		 */
		private void updateWebModule(AppDeploymentConfigurationModuleMBean module, Stack<JSONObject> path, String jndiName) throws Exception
		{
			WeblogicWebAppBean weblogicWebAppBean = null;
			for( DescriptorMBean descriptor : module.getDescriptors() )
			{
				if( descriptor instanceof WebAppDescriptorMBean )
				{
					weblogicWebAppBean = ((WebAppDescriptorMBean) descriptor).getWeblogicWebAppDescriptor();
					break;
				}
			}

			if( weblogicWebAppBean != null )
			{
				JSONObject node = path.firstElement();
				String name = node.getString( "name" );

				switch( getBeanType( node ) )
				{
					case RESOURCEDESCRIPTIONBEAN:
						for(ResourceDescriptionBean bean : weblogicWebAppBean.getResourceDescriptions())
						{
							if(name.equals(bean.getResRefName()))
							{
								bean.setJNDIName(jndiName);
							}
						}
						break;

					case RESOURCEENVDESCRIPTIONBEAN:
						for(ResourceEnvDescriptionBean bean : weblogicWebAppBean.getResourceEnvDescriptions())
						{
							if(name.equals(bean.getResourceEnvRefName()))
							{
								bean.setJNDIName(jndiName);
							}
						}
						break;

					case EJBREFERENCEDESCRIPTIONBEAN:
						for(EjbReferenceDescriptionBean bean : weblogicWebAppBean.getEjbReferenceDescriptions())
						{
							if(name.equals(bean.getEjbRefName()))
							{
								bean.setJNDIName(jndiName);
							}
						}
						break;

					case MESSAGEDESTINATIONDESCRIPTORBEAN:
						for(MessageDestinationDescriptorBean bean : weblogicWebAppBean.getMessageDestinationDescriptors())
						{
							if(name.equals(bean.getMessageDestinationName()))
							{
								bean.setDestinationJNDIName(jndiName);
							}
						}
						break;

					default:
						break;
				}
			}
		}

		/**
		 * Pops the scope that follows the enterprise bean. For a message-driven scope, optString
		 * returns an empty string because that scope has no name, so no lookup by name is
		 * attempted.
		 */
		private void updateEnterpriseBean(WeblogicEnterpriseBeanBean enterpriseBean, Stack<JSONObject> path, String attrName, String jndiName) throws Exception
		{
			if( enterpriseBean != null )
			{
				JSONObject node = path.pop();
				String name = node.optString( "name" );

				switch( getBeanType( node ) )
				{
					case RESOURCEDESCRIPTIONBEAN:
						for( ResourceDescriptionBean bean : enterpriseBean.getResourceDescriptions() )
						{
							if( name.equals(bean.getResRefName()) )
							{
								bean.setJNDIName(jndiName);
							}
						}
						break;

					case RESOURCEENVDESCRIPTIONBEAN:
						for( ResourceEnvDescriptionBean bean : enterpriseBean.getResourceEnvDescriptions() )
						{
							if( name.equals(bean.getResourceEnvRefName()) )
							{
								bean.setJNDIName(jndiName);
							}
						}
						break;

					case MESSAGEDRIVENDESCRIPTORBEAN:
						MessageDrivenDescriptorBean messageDrivenBean = enterpriseBean.getMessageDrivenDescriptor();
						// attrName is the bindable's "name". For example,
						// "ConnectionFactoryJNDIName" sets only the connection factory. A name
						// matching none of the three strings leaves the bean unchanged.
						if( attrName.equals("ResourceAdapterJNDIName") )
						{
							messageDrivenBean.setResourceAdapterJNDIName(jndiName);
						}
						if( attrName.equals("DestinationJNDIName") )
						{
							messageDrivenBean.setDestinationJNDIName(jndiName);
						}
						if( attrName.equals("ConnectionFactoryJNDIName") )
						{
							messageDrivenBean.setConnectionFactoryJNDIName(jndiName);
						}
						break;

					default:
						break;
				}
			}
		}

		/**
		 * Uses only the first EJB descriptor in the module. It pops the scope below the
		 * descriptor, which is either a message destination or an enterprise bean, and passes the
		 * same stack on, so updateEnterpriseBean consumes the next scope.
		 */
		private void updateEjbModule(AppDeploymentConfigurationModuleMBean module, Stack<JSONObject> path, String attrName, String jndiName) throws Exception
		{
			WeblogicEjbJarBean weblogicEjbJarBean = null;
			for( DescriptorMBean descriptor : module.getDescriptors() )
			{
				if( descriptor instanceof EJBDescriptorMBean )
				{
					weblogicEjbJarBean = ((EJBDescriptorMBean) descriptor).getWeblogicEJBDescriptor();
					break;
				}
			}

			if( weblogicEjbJarBean != null )
			{
				JSONObject node = path.pop();
				String name = node.getString( "name" );
				switch( getBeanType( node ) )
				{
					case MESSAGEDESTINATIONDESCRIPTORBEAN:
						for( MessageDestinationDescriptorBean bean : weblogicEjbJarBean.getMessageDestinationDescriptors() )
						{
							// A message destination is changed only when the bindable was named
							// "DestinationJNDIName", matching the single name the read side emits
							// for it.
							if( bean.getMessageDestinationName().equals(name) && "DestinationJNDIName".equals(attrName) )
							{
								bean.setDestinationJNDIName( jndiName );
							}
						}
						break;

					case WEBLOGICENTERPRISEBEANBEAN:
						for( WeblogicEnterpriseBeanBean bean : weblogicEjbJarBean.getWeblogicEnterpriseBeans() )
						{
							if( bean.getEjbName().equals(name) )
							{
								updateEnterpriseBean( bean, path, attrName, jndiName);
							}
						}
						break;

					default:
						break;
				}
			}
		}

		/**
		 * Pops the descriptor scope under the module and sends the rest of the path to the web or
		 * EJB handler according to the descriptor name. Any other descriptor name is ignored.
		 */
		private void updateModule(AppDeploymentConfigurationModuleMBean module, Stack<JSONObject> path, String attrName, String jndiName) throws Exception
		{
			JSONObject node = path.pop();
			String name = node.getString( "name" );

			if( "WebAppDescriptor".equals( name ) )
			{
				updateWebModule(module, path, jndiName);
			}
			if( "EJBDescriptor".equals( name ) )
			{
				updateEjbModule(module, path, attrName, jndiName);
			}
		}

		/**
		 * Throws JSONException when the scope has no "type", and IllegalArgumentException from
		 * valueOf when the upper-cased type names no constant.
		 */
		private BeanType getBeanType(JSONObject pathNode) throws Exception
		{
			return BeanType.valueOf(pathNode.getString("type").toUpperCase());
		}

		/**
		 * Protected so a subclass can change how the deployment is found. By default it uses the
		 * same WlsTargetFilter as the read side.
		 */
		protected AppDeploymentMBean getAppDeploymentMBean(HttpServletRequest request, String appName)
			throws Exception
		{
			return ApplicationUtils.getAppDeploymentMBean( request, appName, new WlsTargetFilter() );
		}

		/*
		 * Implement the TransactionContents.doWork interface
		 * 
		 * Note: We need to release the EditDeploymentConfiguration after we're 
		 * 		 done in #updateApplicationBindables
		 */		
		public boolean doWork( HttpServletRequest request, JSONObject item ) throws Exception
		{
			// Returning false tells the transaction that nothing was done for an unknown
			// application. Plan problems and bad input throw instead.
			AppDeploymentMBean app = getAppDeploymentMBean( request, appName );
			if( app == null )
			{
				return false;
			}

			// Edits are written through the plan, so an application without a plan, or whose plan
			// file is missing on disk, cannot be updated.
			String plan = app.getAbsolutePlanPath();
			if( plan == null || plan.isEmpty() )
			{
				throw new Exception( "The application, " + appName + ", doesn't have a deployment plan." );
			}

			File planFile = new File( plan );
			if( !planFile.exists() )
			{
				throw new Exception( "The plan file, " + plan + ", doesn't exist." );
			}

			// get list of properties
			JSONArray bindables = item.getJSONArray( "bindables" );

			if( bindables == null )
			{
				throw new Exception( "Invalid post data - can not find 'bindables'" );
			}
			
			AppDeploymentConfigurationManagerMBean configManager = MBeanUtils.getEditServiceMBean(request)
																			 .getAppDeploymentConfigurationManager();
			// Opens the configuration for editing. updateApplicationBindables releases it after
			// the transaction.
			AppDeploymentConfigurationMBean config = configManager.editDeploymentConfiguration( appName, plan );
			
			Map<String, AppDeploymentConfigurationModuleMBean> moduleMap = new HashMap<String, AppDeploymentConfigurationModuleMBean>();
			// Modules are indexed by name so each bindable's module scope can be resolved
			// directly; a name not in the map is refused.
			for( AppDeploymentConfigurationModuleMBean module : config.getModules() )
			{
				moduleMap.put( module.getName(), module );
			}

			// An entry with an empty or missing name, path or jndiName is skipped silently. This
			// means a JNDI name cannot be cleared to empty through this call.
			for( int idx = 0; idx < bindables.length(); idx++ )
			{
				JSONObject bindable = bindables.getJSONObject( idx );

				String attrName = bindable.optString( "name" );
				if( attrName == null || attrName.isEmpty() )
				{
					continue;
				}

				JSONArray pathArr = bindable.optJSONArray( "path" );
				if( pathArr == null || pathArr.length() == 0 )
				{
					continue;
				}

				String jndiName = bindable.optString("jndiName");
				if( jndiName == null || jndiName.isEmpty() )
				{
					continue;
				}

				// get path
				Stack<JSONObject> path = new Stack<JSONObject>();
				// Pushes in reverse so that pop returns scopes in submitted order. For the path
				// [A, B, C], the pushes are C, B, A, and the first pop gives A.
				for( int i = pathArr.length() - 1; i >= 0; i-- )
				{
					path.push( pathArr.getJSONObject(i) );
				}

				// The first scope decides the route: a module scope goes to that module, and a
				// descriptor scope named "ApplicationDescriptor" goes to the application-level
				// beans. Any other first scope is ignored.
				JSONObject node = path.pop();
				String name = node.getString( "name" );
				switch( getBeanType( node ) )
				{
					case APPDEPLOYMENTCONFIGURATIONMODULEMBEAN:
						if( !moduleMap.containsKey( name ) )
						{
							throw new Exception( "The application, " + appName + ", has no module " + name + "." );
						}
						updateModule( moduleMap.get(name), path, attrName, jndiName);
						break;

					case DESCRIPTORMBEAN:
						if( "ApplicationDescriptor".equals(name) )
						{
							WeblogicApplicationBean weblogicApplication = getWeblogicApplication(config);
							updateWebLogicApplication(weblogicApplication, path, jndiName);
						}
						break;

					default:
						break;
				}
			}

			// Returns true even when no submitted bindable matched a bean.
			return true;
		}
	}
}
