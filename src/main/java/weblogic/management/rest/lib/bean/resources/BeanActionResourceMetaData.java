/*
 * Describes a bean operation for OPTIONS: each overload the bean type lists under the action name
 * becomes one POST entry. The request object has one property per parameter, and the response
 * object holds "return" unless the operation is void. setAction must run first; without it no
 * methods are described and the class name falls back to the parent's.
 */
package weblogic.management.rest.lib.bean.resources;

import java.util.Collections;
import java.util.List;

import org.glassfish.admin.rest.model.MethodInfo;
import org.glassfish.admin.rest.model.ObjectTypeInfo;
import org.glassfish.admin.rest.model.TypeInfo;

import weblogic.management.rest.lib.bean.utils.BeanType;
import weblogic.management.rest.lib.bean.utils.MetaDataUtils;
import weblogic.management.rest.lib.bean.utils.MethodType;

/**
 * The description of a bean operation: one POST per overload, the request naming the arguments
 * and the response holding "return".
 */
public class BeanActionResourceMetaData extends ActionResourceMetaData {

  /**
   * Both fields stay null until setAction runs.
   */
  private BeanType beanType;
  private String action;

  public BeanActionResourceMetaData() {
  }

  void setAction(BeanType beanType, String action) {
    this.beanType = beanType;
    this.action = action;
  }

  protected List<MethodType> actions() {
    // An empty list when setAction was never called.
    return (beanType != null) ? beanType.getActions(action) : Collections.<MethodType>emptyList();
  }

  @Override
  public String className() throws Exception {
    // The bean type's name, a dot, then the action name.
    return (beanType != null) ? beanType.getName() + "." + action : super.className();
  }

  @Override
  protected void addMethods() throws Exception {
    for (MethodType mt : actions()) {
      addMethod(mt);
    }
  }

  protected MethodInfo addMethod(MethodType mt) throws Exception {
    // Described as answered synchronously.
    return addMethod(mt, false);
  }

  /** A POST for one overload; async marks an operation answered as a job. */
  protected MethodInfo addMethod(MethodType mt, boolean async) throws Exception {
    ObjectTypeInfo request = objectType(null);
    String[] names = mt.getParameterNames();
    Class<?>[] types = mt.getParameterTypes();
    for (int i = 0; i < types.length; i++) {
      // Parameters without names are described by position as arg0, arg1 and so on.
      MetaDataUtils.addProperty(request, (names != null) ? names[i] : "arg" + i, MetaDataUtils.typeOf(types[i]), null);
    }
    TypeInfo response;
    // This matches BeanActionResource.actionResponse, which leaves out "return" for void
    // operations.
    if (mt.getReturnType() == void.class) {
      response = voidType();
    } else {
      ObjectTypeInfo r = objectType(null);
      MetaDataUtils.addProperty(r, BeanActionResource.PROP_RETURN, MetaDataUtils.typeOf(mt.getReturnType()), null);
      response = r;
    }
    return POSTMethodInfoLegacy(description("/POST", defaultPOSTDesc()), request, response,
        description("/POST/req", defaultPOSTReqDescLegacy()), description("/POST/resp", defaultPOSTRespDescLegacy()),
        null, async);
  }
}
