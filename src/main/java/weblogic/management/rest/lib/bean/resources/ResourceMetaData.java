/*
 * Describes one REST resource for OPTIONS answers and builds that description lazily. children(),
 * entities() and methods() each create their store on first call and fill it through an
 * overridable hook, and toJson() calls all three. Metadata objects form a tree through init:
 * parent links give the bean tree and the partition flag, and the shared request gives the locale
 * of descriptions. Subclasses choose methods through the supports flags, types and role sets,
 * which addMethods reads once, when it first runs.
 */
package weblogic.management.rest.lib.bean.resources;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.ArrayTypeInfo;
import org.glassfish.admin.rest.model.EntityInfo;
import org.glassfish.admin.rest.model.LinkInfo;
import org.glassfish.admin.rest.model.MethodInfo;
import org.glassfish.admin.rest.model.ObjectTypeInfo;
import org.glassfish.admin.rest.model.PrimitiveTypeInfo;
import org.glassfish.admin.rest.model.TypeInfo;

import weblogic.management.rest.lib.bean.utils.BeanResourceRegistry;
import weblogic.management.rest.lib.bean.utils.MessageUtils;
import weblogic.management.rest.lib.bean.utils.MetaDataUtils;
import weblogic.management.rest.lib.bean.utils.PartitionUtils;
import weblogic.management.rest.lib.bean.utils.TreeUtils;

/**
 * The description of a resource, for OPTIONS: its path, its HTTP methods (with request and
 * response types, roles and links), its entities and its children, which describe the resources
 * below it. Children, entities and methods are built on first use.
 *
 * Descriptions come from the registered ResourceMetaDataDescriptions bundles, under the key
 * className() + scope (e.g. "...Version/GET", "...Search/POST/req"), formatted with
 * defaultDescriptionArgs(); a missing key falls back to a default text.
 */
public abstract class ResourceMetaData {

  /**
   * Set by init; null at the top of the metadata tree, where beanTree and isPartitioned stop
   * climbing.
   */
  private ResourceMetaData parent;
  /**
   * Passed on to every child by initAndAddChild and used for the locale of descriptions.
   */
  private HttpServletRequest request;
  /**
   * Returned by path() unless a subclass overrides it.
   */
  private String defaultPath;
  /**
   * Each of these three stays null until first requested, which is how the lazy getters know to
   * run their create hook.
   */
  private List<ResourceMetaData> children;
  private List<EntityInfo> entities;
  /**
   * Keyed by method name plus any scope or #n suffix; the LinkedHashMap keeps insertion order, so
   * toJson lists GET, POST, DELETE in that order.
   */
  private Map<String, MethodInfo> methods;

  protected ResourceMetaData() {
  }

  /**
   * Must run before anything that climbs parents or reads the request; initAndAddChild does this
   * for children.
   */
  public void init(ResourceMetaData parent, HttpServletRequest request) throws Exception {
    this.parent = parent;
    this.request = request;
  }

  void setDefaultPath(String path) {
    this.defaultPath = path;
  }

  /** The path segment (or template, e.g. "{name}") of the resource. */
  public String path() throws Exception {
    return defaultPath;
  }

  /** The name of the resource's entity class, or null. */
  public String entityClassName() throws Exception {
    return null;
  }

  /** The name descriptions are looked up by. */
  public String className() throws Exception {
    // With an entity class name, resources sharing that entity share descriptions; otherwise the
    // concrete subclass name is the key.
    String entity = entityClassName();
    return (entity != null) ? entity : getClass().getName();
  }

  protected HttpServletRequest request() {
    return request;
  }

  protected ResourceMetaData parent() {
    return parent;
  }

  /** The bean tree this resource is in. */
  protected String beanTree() throws Exception {
    // Climbs parent links until a subclass answers; a root that does not override this yields
    // null.
    return (parent != null) ? parent.beanTree() : null;
  }

  public boolean isPartitioned() throws Exception {
    // Only the topmost metadata asks PartitionUtils; each descendant inherits that answer unless
    // it overrides this.
    return (parent != null) ? parent.isPartitioned() : PartitionUtils.isPartitioned();
  }

  protected boolean isEditTree() throws Exception {
    // By the equals contract a null tree never counts as the edit tree.
    return TreeUtils.EDIT.equals(beanTree());
  }

  protected boolean isEditableTree() throws Exception {
    return isEditTree();
  }

  // --- children ---------------------------------------------------------------------------------

  public List<ResourceMetaData> children() throws Exception {
    // The list is made before createChildren runs so that initAndAddChild inside the hook appends
    // to it; the hook runs at most once per object.
    if (children == null) {
      children = new ArrayList<ResourceMetaData>();
      createChildren();
    }
    // The view is read-only for callers but still reflects later initAndAddChild calls.
    return Collections.unmodifiableList(children);
  }

  protected void createChildren() throws Exception {
  }

  protected ResourceMetaData initAndAddChild(ResourceMetaData child) throws Exception {
    child.init(this, request());
    // Called before the first children() call, this creates the list, and children() then treats
    // it as built and never runs createChildren.
    if (children == null) {
      children = new ArrayList<ResourceMetaData>();
    }
    children.add(child);
    return child;
  }

  /** The child for a path segment: the one with that path, else one with a template path. */
  public ResourceMetaData findChild(String segment) throws Exception {
    // Example: with children "servers" and "{name}", segment "servers" returns the first and
    // "myServer" the second; an exact match wins even when a template comes earlier, and among
    // several templates the first is kept.
    ResourceMetaData template = null;
    for (ResourceMetaData child : children()) {
      String p = child.path();
      if (segment.equals(p)) {
        return child;
      }
      if (template == null && p != null && p.startsWith("{") && p.endsWith("}")) {
        template = child;
      }
    }
    return template;
  }

  // --- entities ---------------------------------------------------------------------------------

  public Collection<EntityInfo> entities() throws Exception {
    // Same lazy pattern as children(): addEntity calls made by createEntities land in this list.
    if (entities == null) {
      entities = new ArrayList<EntityInfo>();
      createEntities();
    }
    return Collections.unmodifiableList(entities);
  }

  protected void createEntities() throws Exception {
  }

  protected void addEntity(EntityInfo e) {
    if (entities == null) {
      entities = new ArrayList<EntityInfo>();
    }
    entities.add(e);
  }

  protected void addEntities(Collection<EntityInfo> es) {
    for (EntityInfo e : es) {
      addEntity(e);
    }
  }

  // --- methods ----------------------------------------------------------------------------------

  public Collection<MethodInfo> methods() throws Exception {
    // The map exists before addMethods runs, so every addMethodInfo call inside it stores into
    // this map.
    if (methods == null) {
      methods = new LinkedHashMap<String, MethodInfo>();
      addMethods();
    }
    return Collections.unmodifiableCollection(methods.values());
  }

  /** GET, then POST and DELETE where supported. */
  protected void addMethods() throws Exception {
    // Each supports flag and each default text is read only on this first build, so later changes
    // in a subclass do not alter methods already listed.
    if (supportsGET()) {
      MethodInfo m = GETMethodInfoLegacy(description("/GET", defaultGETDesc()), GETRespType(),
          description("/GET/resp", defaultGETRespDesc()));
      // addGETLinks receives the same instance that was stored, so links it adds appear in the
      // output.
      addGETLinks(m);
    }
    if (supportsPOST()) {
      POSTMethodInfoLegacy(description("/POST", defaultPOSTDesc()), POSTReqType(), POSTRespType(),
          description("/POST/req", defaultPOSTReqDescLegacy()), description("/POST/resp", defaultPOSTRespDescLegacy()));
    }
    if (supportsDELETE()) {
      DELETEMethodInfo(description("/DELETE", defaultDELETEDesc()));
    }
  }

  protected boolean supportsGET() throws Exception {
    return true;
  }

  protected boolean supportsPOST() throws Exception {
    return false;
  }

  protected boolean supportsDELETE() throws Exception {
    return false;
  }

  /**
   * GET is open to every role by default, POST and DELETE only to the admin role;
   * TreeResource.checkRolesAllowed unions the sets of all listed methods whose name matches the
   * request's HTTP method.
   */
  protected Set<String> GETRolesAllowed() throws Exception {
    return MetaDataUtils.ALL_ROLES_ALLOWED;
  }

  protected Set<String> POSTRolesAllowed() throws Exception {
    return MetaDataUtils.ADMIN_ROLE_ALLOWED;
  }

  protected Set<String> DELETERolesAllowed() throws Exception {
    return MetaDataUtils.ADMIN_ROLE_ALLOWED;
  }

  public TypeInfo GETRespType() throws Exception {
    return entityType();
  }

  public TypeInfo POSTReqType() throws Exception {
    return entityType();
  }

  public TypeInfo POSTRespType() throws Exception {
    return voidType();
  }

  /** The type of the resource's entity. */
  public TypeInfo entityType() throws Exception {
    String entity = entityClassName();
    // With no entity class the type is a plain object without a description; POSTReqType reuses
    // this type, while POSTRespType is void.
    return (entity != null) ? new MetaDataUtils.EntityTypeInfo(entity) : anyObjectType(null);
  }

  /** Documents the links of the GET response. */
  protected void addGETLinks(MethodInfo m) throws Exception {
  }

  protected MethodInfo GETMethodInfoLegacy(String methodDesc, TypeInfo responseType, String responseDesc)
      throws Exception {
    MethodInfo m = new MethodInfo("GET");
    m.setDescription(methodDesc);
    m.setResponseType(responseType);
    m.setResponseDescription(responseDesc);
    m.setRolesAllowed(GETRolesAllowed());
    return addMethodInfo("GET", m);
  }

  protected MethodInfo POSTMethodInfoLegacy(String methodDesc, TypeInfo requestType, TypeInfo responseType,
      String requestDesc, String responseDesc) throws Exception {
    return POSTMethodInfoLegacy(methodDesc, requestType, responseType, requestDesc, responseDesc, null, false);
  }

  /** A POST method; scope names a variant ("/POST-upload"), async marks one that may answer with a job. */
  protected MethodInfo POSTMethodInfoLegacy(String methodDesc, TypeInfo requestType, TypeInfo responseType,
      String requestDesc, String responseDesc, String scope, boolean async) throws Exception {
    MethodInfo m = new MethodInfo("POST");
    m.setScope(scope);
    m.setDescription(methodDesc);
    m.setRequestType(requestType);
    m.setRequestDescription(requestDesc);
    m.setResponseType(responseType);
    m.setResponseDescription(responseDesc);
    m.setRolesAllowed(POSTRolesAllowed());
    m.setAsync(async);
    // Example: scope "/POST-upload" yields the key "POST/POST-upload", and a null scope just
    // "POST".
    return addMethodInfo("POST" + (scope != null ? scope : ""), m);
  }

  protected MethodInfo DELETEMethodInfo(String methodDesc) throws Exception {
    return DELETEMethodInfo(methodDesc, false);
  }

  protected MethodInfo DELETEMethodInfo(String methodDesc, boolean async) throws Exception {
    MethodInfo m = new MethodInfo("DELETE");
    m.setDescription(methodDesc);
    m.setRolesAllowed(DELETERolesAllowed());
    m.setAsync(async);
    return addMethodInfo("DELETE", m);
  }

  protected MethodInfo addMethodInfo(String key, MethodInfo m) {
    if (methods == null) {
      methods = new LinkedHashMap<String, MethodInfo>();
    }
    String k = key;
    // A repeated key gets a counter starting at 2: adding "POST" three times stores "POST",
    // "POST#2" and "POST#3", so no earlier method is replaced.
    for (int i = 2; methods.containsKey(k); i++) {
      k = key + "#" + i;
    }
    methods.put(k, m);
    return m;
  }

  /** Documents a link to the child at path rel. */
  protected LinkInfo addChildLink(MethodInfo m, String rel, String title) throws Exception {
    return addChildLink(m, rel, rel, title);
  }

  protected LinkInfo addChildLink(MethodInfo m, String rel, String childPath, String title) throws Exception {
    return m.addLink(new LinkInfo(rel, childPath, title));
  }

  // --- descriptions -----------------------------------------------------------------------------

  /** The registered description for className() + scope, formatted; defaultText when none. */
  protected String description(String scope, String defaultText) throws Exception {
    // Example: className() "a.b.Foo" with scope "/GET/resp" looks up "a.b.Foo/GET/resp" in the
    // request's locale.
    String text = BeanResourceRegistry.instance().getResourceMetaDataDescription(className() + scope,
        MessageUtils.getLocale(request()));
    if (text == null) {
      return defaultText;
    }
    Object[] args = defaultDescriptionArgs();
    // Text goes through MessageFormat only when there are arguments, so with the default empty
    // array, placeholders and quotes stay as written; the default text is never formatted.
    return (args != null && args.length > 0) ? new MessageFormat(text).format(args) : text;
  }

  protected Object[] defaultDescriptionArgs() throws Exception {
    return new Object[0];
  }

  protected Object[] appendArgs(Object[] a, Object[] b) {
    // Example: a of length 2 and b of length 1 give three slots, with b's element at index 2.
    Object[] result = new Object[a.length + b.length];
    System.arraycopy(a, 0, result, 0, a.length);
    System.arraycopy(b, 0, result, a.length, b.length);
    return result;
  }

  protected String defaultDescription() throws Exception {
    // A null here leaves "description" out of toJson unless a registered text exists.
    return null;
  }

  protected String defaultGETDesc() throws Exception {
    return "Returns this resource.";
  }

  protected String defaultGETRespDesc() throws Exception {
    return "The resource.";
  }

  protected String defaultPOSTDesc() throws Exception {
    return "Posts to this resource.";
  }

  protected String defaultPOSTReqDescLegacy() throws Exception {
    return "The request body.";
  }

  protected String defaultPOSTRespDescLegacy() throws Exception {
    return "The response body.";
  }

  protected String defaultDELETEDesc() throws Exception {
    return "Deletes this resource.";
  }

  // --- types ------------------------------------------------------------------------------------

  protected TypeInfo voidType() {
    return PrimitiveTypeInfo.lookup(void.class);
  }

  protected TypeInfo stringType() {
    return PrimitiveTypeInfo.lookup(String.class);
  }

  protected TypeInfo binaryType() {
    return new PrimitiveTypeInfo("binary");
  }

  protected TypeInfo fileType() {
    return new PrimitiveTypeInfo("file");
  }

  protected TypeInfo anyObjectType(String description) {
    return new ObjectTypeInfo(description);
  }

  protected ObjectTypeInfo objectType(String description) {
    return new ObjectTypeInfo(description);
  }

  protected TypeInfo arrayType(TypeInfo elementType) {
    return new ArrayTypeInfo(elementType);
  }

  // --- JSON -------------------------------------------------------------------------------------

  /** The description of this resource as JSON. */
  public JSONObject toJson() throws Exception {
    // Calling this builds methods, entities and children if they are not built yet.
    JSONObject json = new JSONObject();
    json.put("name", className());
    String p = path();
    if (p != null) {
      json.put("path", p);
    }
    // The empty scope makes the lookup key className() itself.
    String desc = description("", defaultDescription());
    if (desc != null) {
      json.put("description", desc);
    }
    JSONArray ms = new JSONArray();
    for (MethodInfo m : methods()) {
      ms.put(m.toJson());
    }
    // "methods" is always present, even as an empty array, while "entities" and "children" appear
    // only when non-empty.
    json.put("methods", ms);
    JSONArray es = new JSONArray();
    for (EntityInfo e : entities()) {
      es.put(e.toJson());
    }
    if (es.length() > 0) {
      json.put("entities", es);
    }
    JSONArray cs = new JSONArray();
    for (ResourceMetaData child : children()) {
      // Children are listed by path only; their own descriptions are not nested here.
      cs.put(child.path());
    }
    if (cs.length() > 0) {
      json.put("children", cs);
    }
    return json;
  }
}
