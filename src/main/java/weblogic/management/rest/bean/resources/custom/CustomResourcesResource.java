/*
 * Customizes creation in the custom resources collection. _create passes the request entity
 * together with a CustomResourceCreator built from the invocation context and property type. The
 * creator declares a creation call taking three Strings, and getArgs supplies name, resourceClass
 * and descriptorBeanClass from the entity in that order.
 */
package weblogic.management.rest.bean.resources.custom;

import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONObject;

import weblogic.management.rest.lib.bean.utils.ContainedBeansType;
import weblogic.management.rest.lib.bean.utils.InvocationContext;

public class CustomResourcesResource extends SystemResourcesResource {
    @Override
    protected Response _create(JSONObject entity) throws Exception {
        return _create(entity, new CustomResourceCreator(invocationContext(),
                getPropertyType()));
    }

    public static class CustomResourceCreator extends SystemResourceCreator {
        private CustomResourceCreator(final InvocationContext ic, final ContainedBeansType type) throws Exception {
            super(ic, type);
        }

        private static final String PROP_RESOURCE_CLASS = "resourceClass";
        private static final String PROP_DESCRIPTOR_BEAN_CLASS = "descriptorBeanClass";
        /**
         * ARG_TYPES and getArgs must stay aligned in length and order, one String per value.
         */
        private static final Class[] ARG_TYPES = new Class[] { String.class, String.class, String.class };

        @Override
        protected Class[] getArgTypes() {
            return ARG_TYPES;
        }

        @Override
        protected Object[] getArgs() {
            JSONObject entity = getValues();
            // Jettison's optString returns an empty string for a missing key rather than throwing.
            // An absent resourceClass therefore reaches the creation call as "" instead of failing
            // here.
            return new Object[] { entity.optString("name"), entity.optString(PROP_RESOURCE_CLASS), entity.optString(PROP_DESCRIPTOR_BEAN_CLASS) };
        }
    }
}
