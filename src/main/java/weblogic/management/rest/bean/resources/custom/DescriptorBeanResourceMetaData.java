package weblogic.management.rest.bean.resources.custom;

import org.glassfish.admin.rest.model.TypeInfo;

import weblogic.management.rest.lib.bean.resources.SingletonChildBeanResourceMetaData;

public class DescriptorBeanResourceMetaData extends SingletonChildBeanResourceMetaData {
    /**
     * Declared as any object, because the descriptor bean's shape has no schema here.
     */
    public TypeInfo entityType() throws Exception {
	// TBD - describe how it returns a descriptor bean - does it even work?
	// do we need to exclude it from REST?
	return anyObjectType ("TBD - describe how it returns a descriptor bean - does it even work? do we need to exclude it from REST?");
    }
}
