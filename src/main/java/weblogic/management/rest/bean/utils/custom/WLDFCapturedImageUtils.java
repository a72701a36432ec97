package weblogic.management.rest.bean.utils.custom;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.utils.JsonFilter;

import weblogic.management.configuration.ServerMBean;
import weblogic.management.rest.lib.bean.utils.BeanUtils;
import weblogic.management.rest.lib.bean.utils.InvocationContext;
import weblogic.management.rest.lib.bean.utils.PathUtils;
import weblogic.management.rest.lib.bean.utils.RestInvoker;
import weblogic.management.rest.lib.bean.utils.TreeUtils;
import weblogic.management.runtime.WLDFPartitionImageRuntimeMBean;

/**
 * Code for the WLDFCapturedImage collection resource.
 * 
 *
 */
public class WLDFCapturedImageUtils {
    
    public static final String CAPTURED_IMAGE_ENTITY_CLASSNAME = "weblogic.management.runtime.WLDFCapturedImageMBean";
    
    public static final String CONTENTS = "contents";
    
    /**
     * Creates a new image file.
     * 
     * @param ic
     * @param collection -- The name of the collection the created image's location is built under.
     * @param entity -- A form containing lockoutMinutes.
     * @return
     * @throws Exception
     */
    public static Response createImage(InvocationContext ic, String collection, JSONObject entity) 
    throws Exception  
    {
        // Creation is delegated to a POST on the captureImage sub-resource, with this request's
        // query parameters forwarded.
        RestInvoker.ResponseWrapper rw = RestInvoker.post(ic, PathUtils.getSubUri(ic, new String[]{"captureImage"}).toString(), entity, getQueryParamsToForward(ic));
        
        // Only a 200 from captureImage becomes 201 Created, with Location
        // "<collection>/<imageFileName>". Any other response is copied back unchanged.
        if (rw.getResponse().getStatus() == Response.Status.OK.getStatusCode()) {
            Response.ResponseBuilder bldr = Response.created(
                PathUtils.getSubUri(ic, new String[]{collection, getImageNameFromCreateResponse(rw)}));
            return RestInvoker.copyResponse(ic.request(), bldr, rw, null).build();
        }
        else {
          return RestInvoker.copyResponse(ic.request(), rw, null);  
        }
    }
    
    private static String getImageNameFromCreateResponse(RestInvoker.ResponseWrapper rw) throws Exception {
        JSONObject jentity = rw.getJsonEntity();
        // getString throws if the response has no imageFileName.
        return jentity.getString("imageFileName");
    }
    
    public static boolean imageExists(InvocationContext ic, String name) throws Exception {
        // Every call fetches the full list again, and names must match exactly.
        return getAllImageNames(ic).contains(name);
    }
    
    public static List<String> getAllImageNames(InvocationContext ic) throws Exception {
        String[] imageNames = (String[]) BeanUtils.getBeanProperty(ic, "availableCapturedImages"); 
        // A fixed-size list backed by the array returned by the bean property.
        return Arrays.asList(imageNames);
    }
    
    private static MultivaluedMap getQueryParamsToForward(InvocationContext ic) throws Exception {
        // Copies the current invocation's query parameters, left encoded, so they can be forwarded.
        return new MultivaluedHashMap(ic.uriInfo().getQueryParameters(false));
    }
    
    /**
     * Returns a filtered JSONObject representation of the specified image.
     * 
     * @param name
     * @param filter
     * @return
     * @throws Exception
     */
    public static JSONObject getImage(InvocationContext ic, String name, JsonFilter.Scope filter) throws Exception {
        // Null tells the caller that no image of that name is listed.
        if ( ! imageExists(ic, name)) {
            return null;
        }
        
        JSONObject item = new JSONObject();
        addPropertyToItem(item, filter, "name", name);
        
        return item;
    }
    
    /**
     * Returns the file holding the contents of the specified image.
     * 
     * @param name
     * @return
     * @throws Exception
     */
    public static File getImageContents(InvocationContext ic, String name) throws Exception {
        // Only names listed in availableCapturedImages ever reach findImageFile.
        if ( ! imageExists(ic, name)) {
            return null;
        }
        // Requires the current bean to be a WLDFPartitionImageRuntimeMBean.
        WLDFPartitionImageRuntimeMBean image = (WLDFPartitionImageRuntimeMBean) ic.bean();
        return image.findImageFile(name);
    }
    
    /**
     * Returns a JSON form with the default values that can be used to create a
     * new image file.
     * 
     * @return
     * @throws Exception
     */
    public static JSONObject getImageCreateForm(InvocationContext ic) throws Exception {
        // The default lockout comes from this server's diagnostic configuration.
        ServerMBean svrConfig = TreeUtils.getServerConfigBean(ic.request()).lookupServer(TreeUtils.getServerRuntimeBean(ic.request()).getName());
        JSONObject item = new JSONObject();
        // The default lockoutMinutes is the server's diagnostic image timeout.
        item.put("lockoutMinutes", svrConfig.getServerDiagnosticConfig().getImageTimeout());
        return item;
    }
    
    private static void addPropertyToItem(JSONObject item, JsonFilter.Scope filter, String property, Object value) throws Exception {
        if (filter.include(property)) { item.put(property, value); }
    }
}
