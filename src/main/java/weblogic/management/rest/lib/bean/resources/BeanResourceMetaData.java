/*
 * Builds the metadata description of a bean resource from its BeanType, which must be set through
 * setBeanType or init first; while it is null, entities and children are skipped. POST is
 * advertised only in the editable tree when at least one attribute or reference is writable, and
 * it has a void response. createBeanChildren adds children in the same order BeanItemResource
 * resolves segments. It tracks names in a set, so the first kind of child to claim a name wins.
 * Registered metadata classes are created reflectively through their no-argument constructor.
 */
package weblogic.management.rest.lib.bean.resources;

import java.lang.reflect.Constructor;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.glassfish.admin.rest.model.MethodInfo;
import org.glassfish.admin.rest.model.TypeInfo;

import weblogic.management.rest.lib.bean.utils.BeanResourceRegistry;
import weblogic.management.rest.lib.bean.utils.BeanType;
import weblogic.management.rest.lib.bean.utils.ContainedBeansType;
import weblogic.management.rest.lib.bean.utils.MetaDataUtils;
import weblogic.management.rest.lib.bean.utils.PropertyType;
import weblogic.management.rest.lib.bean.utils.ResourceDef;

/**
 * The description of a bean resource, from its bean type: its entity is the bean's attributes
 * and references, its children its registered custom resources, contained children, collections,
 * operations and create forms.
 */
public class BeanResourceMetaData extends ItemResourceMetaData {

  private BeanType beanType;

  public BeanResourceMetaData() {
  }

  void setBeanType(BeanType beanType) {
    this.beanType = beanType;
  }

  public BeanType beanType() {
    return beanType;
  }

  public void init(ResourceMetaData parent, BeanType type, HttpServletRequest request) throws Exception {
    this.beanType = type;
    super.init(parent, request);
  }

  @Override
  public String entityClassName() throws Exception {
    return (beanType != null) ? beanType.getName() : null;
  }

  @Override
  protected void createEntities() throws Exception {
    if (beanType != null) {
      addEntities(MetaDataUtils.getEntities(request(), this, entityClassName()));
    }
  }

  @Override
  protected boolean supportsPOST() throws Exception {
    if (beanType == null || !isEditableTree()) {
      return false;
    }
    // The scan stops at the first writable attribute or reference; a type with only read-only ones
    // gets no POST.
    for (PropertyType p : beanType.getProperties()) {
      if ((p.isAttribute() || p.isReference()) && p.isWritable()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public TypeInfo POSTRespType() throws Exception {
    return voidType();
  }

  @Override
  protected void addGETLinks(MethodInfo m) throws Exception {
    // Operations are linked with the "action" relation and titled by their path. Other children
    // are linked by their path, and a child without a path gets no link.
    for (ResourceMetaData child : children()) {
      String p = child.path();
      if (child instanceof ActionResourceMetaData) {
        addChildLink(m, "action", p, p);
      } else if (p != null) {
        addChildLink(m, p, null);
      }
    }
  }

  @Override
  protected void createChildren() throws Exception {
    if (beanType == null) {
      return;
    }
    createBeanChildren(this, beanType);
  }

  /** The children of a bean type's resource. */
  static void createBeanChildren(ResourceMetaData rmd, BeanType type) throws Exception {
    BeanResourceRegistry registry = BeanResourceRegistry.instance();
    Class<?> iface = type.getBeanInterface();
    String tree = rmd.beanTree();
    // Set.add returns false for a name already taken, so later kinds skip it. For example, a
    // custom resource "servers" hides the "servers" collection, and no second child is made.
    Set<String> done = new HashSet<String>();

    for (String name : registry.customResources().getNames(iface, tree)) {
      // The name comes from getNames on the same registry, so a definition is expected for it.
      ResourceDef def = registry.customResources().lookup(iface, name, tree);
      addChild(rmd, newMetaData(def.getMetaDataClass()), name);
      done.add(name);
    }

    for (PropertyType p : type.getProperties(PropertyType.Kind.CHILD)) {
      if (done.add(p.getName())) {
        ResourceDef def = registry.singletonChildResources().lookup(iface, p.getName(), tree);
        ResourceMetaData child = (def != null) ? newMetaData(def.getMetaDataClass())
            : new SingletonChildBeanResourceMetaData();
        if (child instanceof BeanResourceMetaData) {
          ((BeanResourceMetaData) child).setBeanType(p.getElementBeanType());
        }
        addChild(rmd, child, p.getName());
      }
    }

    for (ContainedBeansType c : type.getCollections()) {
      if (done.add(c.getName())) {
        ResourceDef def = registry.collectionResources().lookup(iface, c.getName(), tree);
        ResourceMetaData child = (def != null) ? newMetaData(def.getMetaDataClass())
            : new BeanCollectionResourceMetaData();
        if (child instanceof BeanCollectionResourceMetaData) {
          ((BeanCollectionResourceMetaData) child).setCollection(c, iface);
        }
        addChild(rmd, child, c.getName());
      }
    }

    for (String action : type.getActionNames()) {
      if (done.add(action)) {
        // Task-runtime actions are looked up first, the same order BeanItemResource uses.
        ResourceDef def = registry.taskRuntimeActionResources().lookup(iface, action, tree);
        if (def == null) {
          def = registry.actionResources().lookup(iface, action, tree);
        }
        ResourceMetaData child = (def != null) ? newMetaData(def.getMetaDataClass())
            : new BeanActionResourceMetaData();
        if (child instanceof BeanActionResourceMetaData) {
          ((BeanActionResourceMetaData) child).setAction(type, action);
        }
        addChild(rmd, child, action);
      }
    }

    // Create forms exist only in the editable tree and only for creatable collections, named for
    // example "serverCreateForm".
    if (rmd.isEditableTree()) {
      for (ContainedBeansType c : type.getCollections()) {
        String name = c.getSingularName() + BeanItemResource.CREATE_FORM_SUFFIX;
        if (c.isCreatable() && done.add(name)) {
          BeanCreateFormResourceMetaData child = new BeanCreateFormResourceMetaData();
          child.setCollection(c);
          addChild(rmd, child, name);
        }
      }
    }
  }

  private static void addChild(ResourceMetaData parent, ResourceMetaData child, String path) throws Exception {
    // The default path is set before initAndAddChild so it is in place when the child is
    // initialised.
    child.setDefaultPath(path);
    parent.initAndAddChild(child);
  }

  static ResourceMetaData newMetaData(Class<?> c) throws Exception {
    Constructor<?> constructor = c.getDeclaredConstructor();
    // setAccessible lets classes with non-public no-argument constructors be created. A class
    // without such a constructor fails with NoSuchMethodException, and one that is not a
    // ResourceMetaData fails with ClassCastException.
    if (!constructor.isAccessible()) {
      constructor.setAccessible(true);
    }
    return (ResourceMetaData) constructor.newInstance();
  }
}
