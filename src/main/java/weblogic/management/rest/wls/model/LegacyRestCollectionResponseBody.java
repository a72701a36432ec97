package weblogic.management.rest.wls.model;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.UriInfo;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.model.ResourceLink;
import org.glassfish.admin.rest.model.RestCollectionResponseBody;
import org.glassfish.admin.rest.utils.JsonUtil;

/**
 *
 * RestCollectionResponseBody provides data members for a Restful management
 * resource that represents a collection of other resources.
 * 
 * LegacyRestCollectionResponseBody overrides four methods:
 * - itemToJson() uses JsonUtil.getJsonForRestModel() to serialize RestModel objects.
 * - getLinksJson() adds a link for each item that has a collection name and a URI.
 * - getLinkUriPropertyName() returns 'uri' and thus changes the name of the property
 *   for HATEOS links.
 * - getItemUri() changes the structure of the HATEOS links.
 *
 */

public class LegacyRestCollectionResponseBody <T extends RestModel> extends RestCollectionResponseBody<T> {

    public LegacyRestCollectionResponseBody(HttpServletRequest request, UriInfo uriInfo, String name) {
        super(request, uriInfo, name);
    }

    /**
     * The collectionName, key and uri arguments are not used; the whole item is serialized on its
     * own.
     */
    protected JSONObject itemToJson(RestModel item, String collectionName, String key, URI uri) throws JSONException {
        return JsonUtil.getJsonForRestModel(item, true);
    }

    @Override
    protected JSONArray getLinksJson() throws JSONException {
        // The superclass links come first. After them comes one link per item, and an item lacking
        // either a collection name or a URI gets no link.
        JSONArray linkArray = super.getLinksJson();
        for (ItemInfo ii : getItemInfos()) {
            String name = ii.getCollectionName();
            URI uri = ii.getUri();
            if (name != null && uri != null) {
                ResourceLink link = new ResourceLink(ii.getCollectionName(), ii.getName(), ii.getUri());
                linkArray.put(getLinkJson(link));
            }
        }
        return linkArray;
    }
    
    protected URI getItemUri(UriInfo uriInfo, String key) {
        // For an absolute path ending in /servers and key ms1, this builds a URI ending in
        // /servers/id/ms1.
        return uriInfo.getAbsolutePathBuilder().segment("id").segment(key).build();
    }
    
    /**
     * Matches the "uri" link property name used by the other legacy bodies.
     */
    protected String getLinkUriPropertyName(){
         return "uri";
    }
}
