/*
 * Builds the parent helper's change-manager JSON from the request's transaction helper and adds a
 * mergeNeeded flag read from the domain runtime's "default" edit session configuration.
 */
package weblogic.management.rest.wls.utils;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jettison.json.JSONObject;

import weblogic.management.rest.utils.ChangeManagerHelper;
import weblogic.management.rest.utils.MBeanUtils;

public class MBeanChangeManagerHelper extends ChangeManagerHelper
{
    HttpServletRequest request;
    public MBeanChangeManagerHelper(HttpServletRequest request) throws Exception
    {
        super(MBeanUtils.transactionHelper(request));
        this.request = request;
    }

    // Add in the wls SPECIFIC "mergeNeeded"
    @Override
    public JSONObject getChangeManager() throws Exception
    {
        JSONObject item = super.getChangeManager();

        // The request kept by the constructor is needed here to reach the domain runtime at call
        // time.
        item.put("mergeNeeded", MBeanUtils.getDomainRuntime(request).getEditSessionConfigurationManager()
                .lookupEditSessionConfiguration("default").isMergeNeeded());

        return item;
    }

}
