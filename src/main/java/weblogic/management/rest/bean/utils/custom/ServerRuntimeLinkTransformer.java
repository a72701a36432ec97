package weblogic.management.rest.bean.utils.custom;

import java.net.URI;
import java.util.List;

import javax.ws.rs.core.PathSegment;
import javax.ws.rs.core.UriBuilder;

import org.glassfish.admin.rest.debug.DebugLogger;

import weblogic.management.rest.lib.bean.utils.InvocationContext;
import weblogic.management.rest.lib.bean.utils.RestInvoker;

/**
 * Used to transform links from managed servers into links that work for
 * the corresponding serverRuntime tree on the admin server.
 * 
 *
 */
public class ServerRuntimeLinkTransformer implements RestInvoker.LinkTransformer {

    private static final DebugLogger DEBUG = DebugLogger.getDebugLogger(ServerRuntimeLinkTransformer.class);
    
    private static final String SERVER_RUNTIME_SEGMENT = "/serverRuntime";
    
    private InvocationContext ic;
    private String serverName;
    
    private InvocationContext invocationContext() {
        return ic;
    }
    
    /**
     * Constructor.
     * 
     * @param ic
     * @param serverName -- The name of the managed server represented 
     *   by the link to be transformed. 
     */
    public ServerRuntimeLinkTransformer(InvocationContext ic, String serverName) {
        this.ic = ic;
        this.serverName = serverName;
    }

    /**
     * Transforms a link from a managed server into a corresponding
     * link from the associated admin server.  The transformed link
     * will link to the same resource, but on the admin server's serverRuntime
     * tree instead of on the managed server's serverRuntime tree.
     */
    public String transform(String managedServerHref) throws Exception {
        if (managedServerHref == null) {
            return null;
        }
        
        // Returns null when the href has no "/management/weblogic/<version>" part, and "" when the
        // href ends exactly at that version root.
        String managedServerPath = getVersionRelativePath(managedServerHref);
        
        if (managedServerPath == null) {
            return handleNonServerRuntimeRelativeManagedServerHref(managedServerHref);
        }
        
        // A link to the managed server's version root maps to the admin server's serverRuntimes
        // collection.
        if (managedServerPath.length() == 0) {
            return getTreeRelativeUri("serverRuntimes").toString();
        }
        
        // Note: we only want to process the serverRuntime tree of the managed server.
        
        int idx = managedServerPath.indexOf("/");
        
        String managedServerTree = null;
        String managedServerTreeRelativePath = ""; 
        // Splits off the first segment, e.g. "serverRuntime/JMSRuntime/x" gives tree
        // "serverRuntime" and relative path "JMSRuntime/x".
        if (idx == -1) {
            managedServerTree = managedServerPath;
        }
        else {
            managedServerTree = managedServerPath.substring(0, idx);
            managedServerTreeRelativePath = managedServerPath.substring(idx+1);
        }
        
        if ( ! "serverRuntime".equals(managedServerTree)) {
            return handleNonServerRuntimeRelativeManagedServerHref(managedServerHref);
        }
        
        // Example: ".../management/weblogic/latest/serverRuntime/foo" from server "ms1" becomes
        // "<base>/<first three request segments>/serverRuntimes/ms1/foo".
        String adminServerHref = getTreeRelativeUri("serverRuntimes", serverName).toString();
        
        if (managedServerTreeRelativePath.length() > 0) {
            adminServerHref += "/" + managedServerTreeRelativePath;
        }
        
        return adminServerHref;
    }
    
    /**
     * Links outside the serverRuntime tree become "", not null; null is returned only for a null
     * href.
     */
    private String handleNonServerRuntimeRelativeManagedServerHref(String managedServerHref) throws Exception {
        if (DEBUG.isDebugEnabled()) {
            DEBUG.debug(
                    "Skipping a link href from the managed server does not link to " +
                    "a resource in the managed server's serverRuntime tree: " + managedServerHref);
        }
        return "";
    }
    
    private String getVersionRelativePath(String href) throws Exception {
        String prefix1 = "/" + getContextRoot() + "/weblogic/" + invocationContext().versionName();
        // The endsWith test must come first, because a version root at the end of the href has no
        // trailing "/" for the indexOf match. indexOf also ignores any scheme, host or port before
        // the prefix.
        if (href.endsWith(prefix1)) {
            return "";
        }
        String prefix2 = prefix1 + "/";
        int idx = href.indexOf(prefix2);
        if (idx != -1) {
            return href.substring(idx + prefix2.length());
        }
        return null;
    }
    
    private URI getTreeRelativeUri(String... segments) {
        UriBuilder bldr = invocationContext().uriInfo().getBaseUriBuilder();
        List<PathSegment> have = invocationContext().uriInfo().getPathSegments();
        // Keeps the first three segments of the current request path, so that path must have at
        // least three segments.
        for (int i = 0; i < 3; i++) {
          bldr.segment(have.get(i).getPath());
        }
        for (int i = 0; segments != null && i < segments.length; i++) {
            bldr.segment(segments[i]);
        }
        return bldr.build();
      }
    
    private String getContextRoot() throws Exception {
        return "management";
    }

}
