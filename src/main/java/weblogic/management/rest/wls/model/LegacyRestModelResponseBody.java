package weblogic.management.rest.wls.model;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.model.RestModelResponseBody;
import org.glassfish.admin.rest.utils.JsonUtil;

/**
 *
 * RestModelResponseBody provides a concrete instance of ResponseBodyManager
 * for Restful management resources represented with RestModel interfaces.
 * 
 * LegacyRestModelResponseBody overrides populateItemJson() to put the
 * entity's attributes in JSON format under the "item" property.
 * 
 * LegacyRestModelResponseBody overrides getLinkUriPropertyName() to return 'uri'
 * instead of 'href' as the name of the property for HATEOS links.
 *
 */

public class LegacyRestModelResponseBody<T extends RestModel> extends RestModelResponseBody<T> {

    public LegacyRestModelResponseBody(HttpServletRequest request) {
        super(request);
    }

    /**
     * Puts the entity's JSON under the single key "item". JSONObject.put replaces any value
     * already held under that key.
     */
    protected void populateItemJson(JSONObject responseJson) throws JSONException {
        responseJson.put("item", JsonUtil.getJsonForRestModel(getEntity(), true));
    }
    
    /**
     * Uses "uri" for link properties, as the other legacy bodies do.
     */
    protected String getLinkUriPropertyName(){
         return "uri";
    }
}
