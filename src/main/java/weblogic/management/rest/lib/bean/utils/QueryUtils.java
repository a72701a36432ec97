package weblogic.management.rest.lib.bean.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.utils.ExceptionUtil;
import org.glassfish.admin.rest.utils.JsonFilter;

/**
 * The REST query of a bean-tree request, as a URL's query parameters or a search body give it:
 *   {"fields": [...], "excludeFields": [...], "links": [...], "excludeLinks": [...],
 *    "children": {"<child>": {<query>}, ...}, "<key>": ["<member name>", ...]}
 * An absent list means "all"; an empty "fields" or "links" list means "none".
 */
public class QueryUtils {

  public static final String FIELDS = "fields";
  public static final String EXCLUDE_FIELDS = "excludeFields";
  public static final String LINKS = "links";
  public static final String EXCLUDE_LINKS = "excludeLinks";
  public static final String CHILDREN = "children";
  public static final String NAME = "name";

  /** The value of the links parameter that asks for no links. */
  public static final String NO_LINKS = "none";

  /** The filter of bean properties ("fields", "excludeFields"). */
  public static JsonFilter getPropertiesFilter(HttpServletRequest request, JSONObject query) throws Exception {
    return getFilter(request, query, FIELDS, EXCLUDE_FIELDS);
  }

  /** The filter of links by rel ("links", "excludeLinks"). */
  public static JsonFilter getLinksFilter(HttpServletRequest request, JSONObject query) throws Exception {
    return getFilter(request, query, LINKS, EXCLUDE_LINKS);
  }

  /** The child queries by child name, or null when the query has no "children". */
  public static Map<String, JSONObject> getChildren(HttpServletRequest request, JSONObject query) throws Exception {
    // A "children" that is absent or JSON null gives null. One present but not an object is a bad
    // request.
    if (query == null || !query.has(CHILDREN) || InvokeUtils.isNull(query.opt(CHILDREN))) {
      return null;
    }
    JSONObject children = query.optJSONObject(CHILDREN);
    if (children == null) {
      throw ExceptionUtil.badRequest(MessageUtils.beanFormatter(request).msgInvalidQueryPropertyNotAnObject(CHILDREN));
    }
    // The map keeps the child queries in the order the JSON object gives its keys.
    Map<String, JSONObject> result = new LinkedHashMap<String, JSONObject>();
    for (Iterator<?> i = children.keys(); i.hasNext();) {
      String name = (String) i.next();
      Object childQuery = children.opt(name);
      // A null child query counts as an empty query, i.e. all the defaults.
      if (InvokeUtils.isNull(childQuery)) {
        childQuery = new JSONObject();
      }
      if (!(childQuery instanceof JSONObject)) {
        throw ExceptionUtil.badRequest(
            MessageUtils.beanFormatter(request).msgInvalidQueryPropertyNotAnObject(CHILDREN + "." + name));
      }
      result.put(name, (JSONObject) childQuery);
    }
    return result;
  }

  /** The query for each member of a collection: the collection's query without its identity filter. */
  public static JSONObject getChildrenQuery(JSONObject query) throws Exception {
    JSONObject result = new JSONObject();
    if (query == null) {
      return result;
    }
    for (Iterator<?> i = query.keys(); i.hasNext();) {
      String key = (String) i.next();
      Object value = query.opt(key);
      // Only a "name" that holds an array is removed; everything else is handed to each member.
      if (NAME.equals(key) && value instanceof JSONArray) {
        continue;
      }
      result.put(key, value);
    }
    return result;
  }

  /** The member names an identity filter asks for (e.g. "name": [...]), or null for all members. */
  public static Collection<String> getIdentities(HttpServletRequest request, String keyProperty, JSONObject query)
      throws Exception {
    // A key that is absent or null means all members. A single string gives a one-element list,
    // and any other value is a bad request.
    if (query == null || !query.has(keyProperty) || InvokeUtils.isNull(query.opt(keyProperty))) {
      return null;
    }
    Object value = query.opt(keyProperty);
    List<String> ids = new ArrayList<String>();
    if (value instanceof JSONArray) {
      JSONArray a = (JSONArray) value;
      for (int i = 0; i < a.length(); i++) {
        ids.add(a.getString(i));
      }
    } else if (value instanceof String) {
      ids.add((String) value);
    } else {
      throw ExceptionUtil.badRequest(MessageUtils.beanFormatter(request).msgInvalidQueryPropertyNotAnArray(keyProperty));
    }
    return ids;
  }

  /**
   * The query of the four standard query parameters: comma lists become arrays, "links=none"
   * becomes an empty links list, and absent parameters are left out.
   */
  public static JSONObject getQuery(String fields, String excludeFields, String links, String excludeLinks)
      throws Exception {
    JSONObject query = new JSONObject();
    putList(query, FIELDS, fields);
    putList(query, EXCLUDE_FIELDS, excludeFields);
    // "none" is matched after trimming and is case sensitive. The empty array means no links,
    // while an absent parameter means all links.
    if (links != null && NO_LINKS.equals(links.trim())) {
      query.put(LINKS, new JSONArray());
    } else {
      putList(query, LINKS, links);
    }
    putList(query, EXCLUDE_LINKS, excludeLinks);
    return query;
  }

  /**
   * An absent parameter stays absent. "a, ,b" gives ["a","b"], and "" gives an empty array, which
   * for fields or links means none.
   */
  private static void putList(JSONObject query, String name, String commaList) throws Exception {
    if (commaList == null) {
      return;
    }
    JSONArray a = new JSONArray();
    for (String s : commaList.split(",")) {
      String v = s.trim();
      if (!v.isEmpty()) {
        a.put(v);
      }
    }
    query.put(name, a);
  }

  private static JsonFilter getFilter(HttpServletRequest request, JSONObject query, String includeName,
      String excludeName) throws Exception {
    // A null query, or one with neither list, gives a default filter that lets everything through.
    if (query == null) {
      return new JsonFilter();
    }
    List<String> includes = getList(request, query, includeName);
    List<String> excludes = getList(request, query, excludeName);
    if (includes == null && excludes == null) {
      return new JsonFilter();
    }
    return JsonFilter.fromLists(includes, excludes, null);
  }

  // null when absent; a comma string is accepted as well as an array of strings
  private static List<String> getList(HttpServletRequest request, JSONObject query, String name) throws Exception {
    if (!query.has(name) || InvokeUtils.isNull(query.opt(name))) {
      return null;
    }
    Object value = query.opt(name);
    List<String> result = new ArrayList<String>();
    if (value instanceof JSONArray) {
      JSONArray a = (JSONArray) value;
      for (int i = 0; i < a.length(); i++) {
        Object v = a.opt(i);
        // Every array element must be a string; anything else is a bad request.
        if (!(v instanceof String)) {
          throw ExceptionUtil.badRequest(MessageUtils.beanFormatter(request).msgInvalidQueryPropertyNotAnArray(name));
        }
        result.add((String) v);
      }
      return result;
    }
    if (value instanceof String) {
      String s = (String) value;
      // "none" is special only for links; for fields it is read as a field named "none".
      if (LINKS.equals(name) && NO_LINKS.equals(s.trim())) {
        return result;
      }
      for (String v : s.split(",")) {
        if (!v.trim().isEmpty()) {
          result.add(v.trim());
        }
      }
      return result;
    }
    throw ExceptionUtil.badRequest(MessageUtils.beanFormatter(request).msgInvalidQueryPropertyNotAnArray(name));
  }
}
