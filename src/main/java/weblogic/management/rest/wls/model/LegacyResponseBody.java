package weblogic.management.rest.wls.model;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;

import org.glassfish.admin.rest.model.ResponseBody;
import org.glassfish.admin.rest.utils.JsonFilter;

/**
 *
 * LegacyResponseBody provides data members for a single instance of a Restful management
 * resource.
 * 
 * LegacyResponseBody overrides getLinkUriPropertyName() to return 'uri' instead of
 * 'href' as the name of the property for HATEOS links.
 *
 */

public class LegacyResponseBody extends ResponseBody {

    /**
     * Each constructor only forwards to the matching ResponseBody constructor. The link property
     * name is the only behavior this class changes.
     */
    public LegacyResponseBody(HttpServletRequest request, URI parentURI) {
        super(request, parentURI);
    }

    public LegacyResponseBody(HttpServletRequest request, URI parentURI, JsonFilter jsonFilter) {
        super(request, parentURI, jsonFilter);
    }

    public LegacyResponseBody(HttpServletRequest request) {
        super(request);
    }

    public LegacyResponseBody(HttpServletRequest request, JsonFilter jsonFilter) {
        super(request, jsonFilter);
    }
    
    public LegacyResponseBody(boolean includeResourceLinks) {
        super(includeResourceLinks);
    }

    public LegacyResponseBody(boolean includeResourceLinks, JsonFilter jsonFilter) {
        super(includeResourceLinks, jsonFilter);
    }

    /**
     * Returns "uri" so links carry that property name. The other legacy response bodies return the
     * same name, which keeps their links consistent.
     */
    protected String getLinkUriPropertyName() {
         return "uri";
    }
}
