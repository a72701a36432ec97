/*
 * Exposes the change manager as a singleton REST child resource. GET builds its JSON model through
 * BeanChangeManagerHelper with the current invocation context, and addLinks adds one action link
 * for each of the five edit operations. _getSubResource maps those same names to their action
 * resource classes. The five name constants tie the links and the routing together, so an added
 * operation needs both a link and a dispatch branch.
 */
package weblogic.management.rest.bean.resources.custom;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestJsonResponseBody;
import org.glassfish.admin.rest.utils.JsonFilter;

import weblogic.management.rest.bean.utils.custom.BeanChangeManagerHelper;
import weblogic.management.rest.lib.bean.resources.CustomSingletonChildResource;

public class ChangeManagerResource extends CustomSingletonChildResource {
    private static final String START_EDIT = "startEdit";
    private static final String CANCEL_EDIT = "cancelEdit";
    private static final String ACTIVATE = "activate";
    private static final String SAFE_RESOLVE = "safeResolve";
    private static final String FORCE_RESOLVE = "forceResolve";

    @Override
    protected JSONObject getModel(JsonFilter.Scope filter) throws Exception {
        return new BeanChangeManagerHelper(invocationContext()).getChangeManager();
    }

    @Override
    protected void addLinks(RestJsonResponseBody rb) throws Exception {
        addActionResourceLink(rb, START_EDIT);
        addActionResourceLink(rb, CANCEL_EDIT);
        addActionResourceLink(rb, ACTIVATE);
        addActionResourceLink(rb, SAFE_RESOLVE);
        addActionResourceLink(rb, FORCE_RESOLVE);
    }

    @Override
    protected Object _getSubResource(String subResourceName, JSONObject childrenQuery)
            throws Exception {
        Class clz = null;
        // Only exact, case-sensitive matches of the five constants select a class. For example,
        // "startEdit" yields StartEditResource, while "StartEdit" or "commit" return null without
        // calling getSubResource.
        if (START_EDIT.equals(subResourceName)) {
            clz = StartEditResource.class;
        } else if (CANCEL_EDIT.equals(subResourceName)) {
            clz = CancelEditResource.class;
        } else if (ACTIVATE.equals(subResourceName)) {
            clz = ActivateResource.class;
        } else if (SAFE_RESOLVE.equals(subResourceName)) {
            clz = SafeResolveResource.class;
        } else if (FORCE_RESOLVE.equals(subResourceName)) {
            clz = ForceResolveResource.class;
        } else {
            return null;  // not handled
        }
        return getSubResource(clz, subResourceName, childrenQuery);
    }
}
