package weblogic.management.rest.lib.bean.utils;

import java.beans.MethodDescriptor;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.codehaus.jettison.json.JSONObject;

/**
 * Creates a member of a contained collection from the values a client posted: calls the owner's
 * createX method, then sets the other writable properties of the new bean.
 */
public class CollectionChildBeanCreator {

  public static final String PROP_NAME = "name";

  private final InvocationContext ic;
  private final ContainedBeansType type;
  /**
   * Replaced by each create call. It starts as {} so getName and getValues work before create.
   */
  private JSONObject values = new JSONObject();
  /**
   * Names of values already passed to the creator; setProperties skips them so they are not set
   * twice.
   */
  private final Set<String> usedValues = new HashSet<String>();

  public CollectionChildBeanCreator(InvocationContext ic, ContainedBeansType type) throws Exception {
    this.ic = ic;
    this.type = type;
  }

  /** The context of the bean that owns the collection. */
  protected InvocationContext invocationContext() {
    return ic;
  }

  /** The collection property. */
  protected PropertyType getType() {
    return type;
  }

  /** The posted values of the new bean. */
  protected JSONObject getValues() {
    return values;
  }

  /** Creates the bean from values and sets its other properties; returns the new bean. */
  public Object create(JSONObject values) throws Exception {
    // Null values count as {}. usedValues is cleared so one creator can serve several calls.
    this.values = (values != null) ? values : new JSONObject();
    usedValues.clear();
    Object bean = createNewBean();
    if (bean != null) {
      try {
        setProperties(bean);
      } catch (Exception e) {
        // the new bean is created with all the values or not at all
        if (type.isDeletable()) {
          // The half-set bean is removed through the owner's destroyX, then the original exception
          // is rethrown.
          InvokeUtils.invoke(ic, type.getDestroyer(), new Object[] { bean });
        }
        throw e;
      }
    }
    return bean;
  }

  /** The name of the bean to create, from the values. */
  public String getName() {
    return values.optString(PROP_NAME, null);
  }

  /** Calls the default creator of the collection with arguments taken from the values. */
  protected Object createNewBean() throws Exception {
    MethodDescriptor md = type.getCreator(ic.request());
    if (md == null) {
      throw new UnsupportedOperationException("No creator for " + type.getName());
    }
    Method m = md.getMethod();
    MethodType mt = new MethodType(type.getBeanType(), m);
    String[] names = mt.getParameterNames();
    Class<?>[] types = m.getParameterTypes();
    Object[] args = new Object[types.length];
    for (int i = 0; i < types.length; i++) {
      // The first parameter always takes the "name" value. The others are matched by parameter
      // name when names are known.
      String name = (i == 0) ? PROP_NAME : (names != null ? names[i] : null);
      if (name != null && values.has(name)) {
        args[i] = InvokeUtils.toJava(ic, types[i], values.opt(name));
        usedValues.add(name);
      } else if (i == 0) {
        // Without a "name" value the first argument is converted from null: null for an object
        // type, IllegalArgumentException for a primitive.
        args[i] = InvokeUtils.toJava(ic, types[i], values.opt(PROP_NAME));
      }
    }
    // Access is checked with the actual arguments, before the bean exists.
    AtzUtils.checkCreateAccess(ic, type, args);
    try {
      Object bean = InvokeUtils.invoke(ic, m, args);
      // Success is audited as a create on the new bean's context; failure as an invoke on the
      // owner, with the arguments and the exception.
      ConfigAuditUtils.auditCreate(ic.clone(bean), null);
      return bean;
    } catch (Exception e) {
      ConfigAuditUtils.auditInvoke(ic, md, args, e);
      throw e;
    }
  }

  // the writable attributes and references among the values, except the name and creator arguments
  private void setProperties(Object bean) throws Exception {
    BeanType beanType = BeanType.getBeanTypeOf(bean);
    InvocationContext beanIc = ic.clone(bean);
    for (Iterator<?> i = values.keys(); i.hasNext();) {
      String key = (String) i.next();
      // The name and the creator arguments were already used by createNewBean.
      if (PROP_NAME.equals(key) || usedValues.contains(key)) {
        continue;
      }
      PropertyType p = beanType.getProperty(key);
      // Unknown keys and read-only properties are ignored, not rejected.
      if (p != null && p.isWritable()) {
        Object value;
        try {
          value = InvokeUtils.toJava(beanIc, p.getType(), values.opt(key));
        } catch (IllegalArgumentException e) {
          // The message names the property and the posted value, and the cause is kept.
          throw new IllegalArgumentException(
              MessageUtils.beanFormatter(ic.request()).msgInvalidPropertyValue(key, String.valueOf(values.opt(key))), e);
        }
        p.setValue(bean, value);
      }
    }
  }
}
