/*
 * Creates system resource beans in a collection. When the new entity has no descriptorFileName,
 * the creator first checks access. It then calls the parent bean's create method by reflection
 * with just the name and audits the created bean. Otherwise creation falls back to
 * CollectionChildBeanCreator. A failed create is audited against the bean info method descriptor
 * with the same name and a single String parameter, then rethrown.
 */
package weblogic.management.rest.bean.resources.custom;

import java.beans.MethodDescriptor;
import java.lang.reflect.Method;

import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.utils.StringUtil;

import weblogic.management.rest.lib.bean.resources.BeanCollectionResource;
import weblogic.management.rest.lib.bean.utils.AtzUtils;
import weblogic.management.rest.lib.bean.utils.CollectionChildBeanCreator;
import weblogic.management.rest.lib.bean.utils.ConfigAuditUtils;
import weblogic.management.rest.lib.bean.utils.ContainedBeansType;
import weblogic.management.rest.lib.bean.utils.InvocationContext;
import weblogic.management.rest.lib.bean.utils.InvokeUtils;

/**
 * Used for creating system resources.
 **/
public class SystemResourcesResource extends BeanCollectionResource {

  @Override
  protected Response _create(JSONObject entity) throws Exception {
    return _create(entity, new SystemResourceCreator(invocationContext(), getPropertyType()));
  }

  public static class SystemResourceCreator extends CollectionChildBeanCreator {

    protected static final String PROP_NAME = "name";
    private   static final String PROP_DESCRIPTOR_FILE_NAME = "descriptorFileName";

    private static final Class[] ARG_TYPES = new Class[] {
      String.class
    };

    public SystemResourceCreator(InvocationContext ic, ContainedBeansType type) throws Exception {
      super(ic, type);
    }


    @Override
    protected Object createNewBean() throws Exception {

      InvocationContext ic = invocationContext();
      JSONObject entity    = getValues();

      // An empty or missing descriptorFileName selects the name-only path.
      if (StringUtil.isEmpty(entity.optString(PROP_DESCRIPTOR_FILE_NAME))) {
        // typical path: create the bean from its name only

        Object[] javaParams = getArgs();
        AtzUtils.checkCreateAccess(ic, getType(), javaParams);
        // The method name comes from the type's creator for this request, but it is looked up on
        // the bean's class with a String-only signature, so overloads with other parameters are
        // not used.
        String createMethodName = ((ContainedBeansType)getType()).getCreator(ic.request()).getName();

        Method creator = ic.bean().getClass().getMethod(createMethodName, getArgTypes());
        try {
          Object newBean = InvokeUtils.invoke(ic, creator, javaParams);
          // The audit uses a context cloned for the new bean and runs only after invoke returns.
          ConfigAuditUtils.auditCreate(ic.clone(newBean), null);
          return newBean;
        }
        catch (Exception e) {
          // A failed invoke is audited with its exception before that same exception is rethrown.
          ConfigAuditUtils.auditInvoke(ic, findNoDescriptorFileNameCreator(createMethodName), javaParams, e);
          throw e;
        }
      }
      else {
        // A descriptor file name was given; use the default creator
        return super.createNewBean();
      }
    }


    protected Class[] getArgTypes() {
      return ARG_TYPES;
    }

    protected Object[] getArgs() {
      Object[] args = new Object[1];
      // The name is the only argument, matching ARG_TYPES.
      args[0]       = getValues().optString(PROP_NAME);
      return args;
    }


    // The createXXX method that we need accepts a name, but
    // does not use descriptors.
    private MethodDescriptor findNoDescriptorFileNameCreator(String createMethodName) throws Exception {
      for(MethodDescriptor md : getType().getBeanType().getBeanInfo().getMethodDescriptors()) {
        if (isNoDescriptorFileNameCreator(createMethodName, md)) return md;
      }

      // Reached when the bean info has no method of that name taking exactly one String.
      throw new AssertionError("Could not find "+createMethodName + " without a descriptor file name for " + getType().getBeanType().getName());
    }

    private boolean isNoDescriptorFileNameCreator(String createMethodName, MethodDescriptor md) throws Exception {
      if (!createMethodName.equals(md.getName())) return false;

      Class[] sigWant = getArgTypes();
      Class[] sigHave = md.getMethod().getParameterTypes();

      // A null parameter array counts as no parameters; types must be equal and in order, so a
      // subtype does not match.
      int sigLength = (sigHave != null ? sigHave.length : 0);

      if (sigWant.length != sigLength) return false;

      for(int i=0; i<sigLength; i++) {
        if (!sigWant[i].equals(sigHave[i])) return false;
      }

      return true;
    }
  }
}
