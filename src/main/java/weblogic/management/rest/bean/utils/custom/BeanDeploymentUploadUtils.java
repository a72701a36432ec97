package weblogic.management.rest.bean.utils.custom;

import weblogic.management.configuration.ResourceGroupTemplateMBean;
import weblogic.management.rest.lib.bean.utils.BeanUtils;
import weblogic.management.rest.lib.bean.utils.InvocationContext;
import weblogic.management.rest.lib.bean.utils.PathUtils;

public class BeanDeploymentUploadUtils {
	
	/**
	 * Returns the upload directory name for the request's scope. A resource group template uses
	 * its own; anything else uses the admin server of the edit tree.
	 */
	public static String getScopeUploadDir(InvocationContext ic) throws Exception {
		InvocationContext dirIc = null;
		
		// If the scope is a resource group template, use the resource group template to determine the upload directory.
		if (ic.bean() instanceof ResourceGroupTemplateMBean) {
			dirIc = ic;
		} else {
			// Use the admin server of the edit tree to determine the upload directory.
			Object domain = PathUtils.findBean(ic, "edit");
			String adminServerName = (String) BeanUtils.getBeanProperty(ic.clone(domain), "adminServerName");
			// The admin server is looked up by name in the domain's servers collection.
			Object adminServer = BeanUtils.getCollectionChild(ic.clone(domain), "servers", adminServerName); 
			dirIc = ic.clone(adminServer);
		}
		
		return (String) BeanUtils.getBeanProperty(dirIc, "uploadDirectoryName");
	}
}
