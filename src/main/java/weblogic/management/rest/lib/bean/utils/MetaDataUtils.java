/*
 * Builds the REST metadata description of bean interfaces. getEntities turns a bean type's
 * attribute and reference properties into one EntityInfo. Each property is typed through typeOf or
 * referenceType and gets a localized description looked up under "<class>.<property>". Read-only
 * and confidential constraints are attached per property from the shared constraint labels. The
 * two nested TypeInfo subclasses render entity and bean-reference types as JSON for that metadata.
 */
package weblogic.management.rest.lib.bean.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.ArrayTypeInfo;
import org.glassfish.admin.rest.model.EntityInfo;
import org.glassfish.admin.rest.model.ObjectTypeInfo;
import org.glassfish.admin.rest.model.PrimitiveTypeInfo;
import org.glassfish.admin.rest.model.PropertyInfo;
import org.glassfish.admin.rest.model.TypeInfo;

import weblogic.management.rest.lib.bean.resources.ResourceMetaData;

/**
 * Builds the entity and type descriptions of resource metadata.
 */
public class MetaDataUtils {

  public static final Set<String> ALL_ROLES_ALLOWED = roles(AtzUtils.ADMIN, AtzUtils.DEPLOYER, AtzUtils.OPERATOR,
      AtzUtils.MONITOR);
  public static final Set<String> DEPLOYER_ROLES_ALLOWED = roles(AtzUtils.ADMIN, AtzUtils.DEPLOYER);
  public static final Set<String> OPERATOR_ROLES_ALLOWED = roles(AtzUtils.ADMIN, AtzUtils.OPERATOR,
      AtzUtils.DEPLOYER);
  public static final Set<String> ADMIN_ROLE_ALLOWED = roles(AtzUtils.ADMIN);

  public static final String CONSTRAINT_READ_ONLY = "Read Only";
  public static final String CONSTRAINT_CONFIDENTIAL = "Confidential";

  /**
   * LinkedHashSet keeps the arguments' order and drops duplicates, and the unmodifiable wrapper
   * stops callers from altering the shared public constants.
   */
  private static Set<String> roles(String... roles) {
    return Collections.unmodifiableSet(new LinkedHashSet<String>(Arrays.asList(roles)));
  }

  public static EntityInfo createEntity(HttpServletRequest request, String className) {
    return new EntityInfo(className);
  }

  public static PropertyInfo addStringProperty(HttpServletRequest request, EntityInfo e, String name) {
    return addProperty(request, e, name, PrimitiveTypeInfo.lookup(String.class));
  }

  public static PropertyInfo addBooleanProperty(HttpServletRequest request, EntityInfo e, String name) {
    return addProperty(request, e, name, PrimitiveTypeInfo.lookup(boolean.class));
  }

  public static PropertyInfo addDoubleProperty(HttpServletRequest request, EntityInfo e, String name) {
    return addProperty(request, e, name, PrimitiveTypeInfo.lookup(double.class));
  }

  /** A property holding an array of itemEntity objects. */
  public static PropertyInfo addArrayProperty(HttpServletRequest request, EntityInfo e, String name,
      EntityInfo itemEntity) {
    return addProperty(request, e, name, new ArrayTypeInfo(new EntityTypeInfo(itemEntity.getClassName())));
  }

  /** A property holding a reference ({"identity": [...]}) to a bean of the given interface. */
  public static PropertyInfo addBeanReferenceProperty(HttpServletRequest request, EntityInfo e, String name,
      String referencedInterfaceName) {
    return addProperty(request, e, name, new ReferenceTypeInfo(referencedInterfaceName));
  }

  public static void addProperty(ObjectTypeInfo objectType, String name, TypeInfo type, String description) {
    objectType.addProperty(new PropertyInfo(name, type, description));
  }

  /**
   * The description key is the entity's class name, a dot and the property name, so entity
   * "FooMBean" and property "name" give "FooMBean.name", resolved for the request's locale. The
   * new property is returned as well as added, so callers can chain constraints onto it.
   */
  public static PropertyInfo addProperty(HttpServletRequest request, EntityInfo e, String name, TypeInfo type) {
    PropertyInfo p = new PropertyInfo(name, type, describe(request, e.getClassName() + "." + name));
    e.addProperty(p);
    return p;
  }

  /** The entities of a bean interface: its attributes and references. */
  public static Collection<EntityInfo> getEntities(HttpServletRequest request, ResourceMetaData rmd,
      String beanInterfaceName) throws Exception {
    return getEntities(request, rmd, beanInterfaceName, false);
  }

  /** The same; async adds the properties of the asynchronous job form. */
  public static Collection<EntityInfo> getEntities(HttpServletRequest request, ResourceMetaData rmd,
      String beanInterfaceName, boolean async) throws Exception {
    List<EntityInfo> entities = new ArrayList<EntityInfo>();
    BeanType type = BeanType.getBeanType(request, beanInterfaceName);
    EntityInfo e = createEntity(request, beanInterfaceName);
    // The identity property is added before the bean's own properties and is always an array of
    // strings marked read-only.
    addProperty(request, e, BeanUtils.PROP_IDENTITY, new ArrayTypeInfo(PrimitiveTypeInfo.lookup(String.class)))
        .addConstraintLegacy(CONSTRAINT_READ_ONLY);
    for (PropertyType p : type.getProperties()) {
      // Children and collections are skipped, so only attributes and references become properties
      // of the entity.
      if (!(p.isAttribute() || p.isReference())) {
        continue;
      }
      // A reference is typed from its element class, so an array of references stays an array. An
      // attribute is mapped from its full Java type.
      TypeInfo t = p.isReference() ? referenceType(p) : typeOf(p.getType());
      PropertyInfo info = addProperty(request, e, p.getName(), t);
      if (!p.isWritable()) {
        info.addConstraintLegacy(CONSTRAINT_READ_ONLY);
      }
      if (p.isConfidential()) {
        info.addConstraintLegacy(CONSTRAINT_CONFIDENTIAL);
      }
    }
    // The async job properties, a progress string and a completed boolean, are both read-only and
    // come after the bean's properties.
    if (async) {
      addProperty(request, e, AbstractAsyncJobHelper.PROP_PROGRESS, PrimitiveTypeInfo.lookup(String.class))
          .addConstraintLegacy(CONSTRAINT_READ_ONLY);
      addBooleanProperty(request, e, AbstractAsyncJobHelper.PROP_COMPLETED).addConstraintLegacy(CONSTRAINT_READ_ONLY);
    }
    entities.add(e);
    return entities;
  }

  /** The metadata type of a Java type. */
  public static TypeInfo typeOf(Class<?> c) {
    // Arrays recurse on the component type, so a String[][] becomes an array of arrays of the
    // string primitive. Otherwise the checks run in order: known primitives, bean interfaces as
    // references, enums as strings, and finally a primitive type named by the class's simple name.
    if (c.isArray()) {
      return new ArrayTypeInfo(typeOf(c.getComponentType()));
    }
    PrimitiveTypeInfo t = PrimitiveTypeInfo.lookup(c);
    if (t != null) {
      return t;
    }
    if (BeanType.isBeanInterface(c)) {
      return new ReferenceTypeInfo(c.getName());
    }
    if (c.isEnum()) {
      return PrimitiveTypeInfo.lookup(String.class);
    }
    return new PrimitiveTypeInfo(c.getSimpleName());
  }

  private static TypeInfo referenceType(PropertyType p) {
    // An array property of bean interface X yields an array whose items are references to X. A
    // single-valued property yields the reference itself.
    TypeInfo ref = new ReferenceTypeInfo(p.getElementClass().getName());
    return p.isArray() ? new ArrayTypeInfo(ref) : ref;
  }

  private static String describe(HttpServletRequest request, String key) {
    return BeanResourceRegistry.instance().getResourceMetaDataDescription(key, MessageUtils.getLocale(request));
  }

  /** The type of an object described by an entity of the metadata. */
  public static class EntityTypeInfo extends TypeInfo {
    private final String className;

    public EntityTypeInfo(String className) {
      this.className = className;
    }

    @Override
    public String getName() {
      return className;
    }

    @Override
    public JSONObject toJson() throws JSONException {
      JSONObject json = new JSONObject();
      // The JSON form is {"type": "entity", "class": className}, naming the entity that describes
      // each item.
      json.put("type", "entity");
      json.put("class", className);
      return json;
    }
  }

  /** The type of a reference to a bean: {"identity": [path]}. */
  public static class ReferenceTypeInfo extends TypeInfo {
    private final String beanInterfaceName;

    public ReferenceTypeInfo(String beanInterfaceName) {
      this.beanInterfaceName = beanInterfaceName;
    }

    @Override
    public String getName() {
      // The name is the same for every reference type. The referenced interface appears only in
      // the "class" member of toJson.
      return "reference";
    }

    @Override
    public JSONObject toJson() throws JSONException {
      JSONObject json = new JSONObject();
      json.put("type", "reference");
      json.put("class", beanInterfaceName);
      return json;
    }
  }
}
