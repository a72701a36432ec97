// Stand-in for the outside library org.glassfish.admin.rest: include/exclude filter over dotted JSON property paths.
package org.glassfish.admin.rest.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

/**
 * Decides which JSON properties a response keeps. A property is named by its dotted path, e.g.
 * "jdbcDriverParams.url". The filter is an ordered list of filters, each answering INCLUDE,
 * EXCLUDE or UNDECIDED for a path; the first decisive answer wins. When none decides, the path is
 * excluded if the caller gave an include list and included otherwise.
 *
 * The constructors build, in this order: an include filter for the identity attribute (always
 * kept), an exclude filter from the exclude list, an include filter from the include list.
 * addFilter can put more filters anywhere in that order. Once built and shared, a filter is only
 * read; each user takes its own Scope from newScope().
 */
public class JsonFilter {

  /** The answer of one filter for one path. */
  public enum Result {
    INCLUDE, EXCLUDE, UNDECIDED
  }

  public static final String DEFAULT_INCLUDE_PARAM_NAME = "fields";
  public static final String DEFAULT_EXCLUDE_PARAM_NAME = "excludeFields";

  private final List<Filter> filters = new CopyOnWriteArrayList<Filter>();
  private final boolean includeByDefault;

  /** Includes everything. */
  public JsonFilter() {
    this.includeByDefault = true;
  }

  public JsonFilter(Locale locale, String includeList, String excludeList) throws Exception {
    this(locale, includeList, excludeList, null, DEFAULT_INCLUDE_PARAM_NAME,
        DEFAULT_EXCLUDE_PARAM_NAME);
  }

  public JsonFilter(Locale locale, String includeList, String excludeList, String identityAttr)
      throws Exception {
    this(locale, includeList, excludeList, identityAttr, DEFAULT_INCLUDE_PARAM_NAME,
        DEFAULT_EXCLUDE_PARAM_NAME);
  }

  public JsonFilter(Locale locale, String includeList, String excludeList,
      String includeParamName, String excludeParamName) throws Exception {
    this(locale, includeList, excludeList, null, includeParamName, excludeParamName);
  }

  /**
   * From comma-separated lists (null or blank means not given). includeParamName and
   * excludeParamName are the query parameters the lists came from; they name the parameter when
   * an entry is not a valid property path (answered with 400).
   */
  public JsonFilter(Locale locale, String includeList, String excludeList, String identityAttr,
      String includeParamName, String excludeParamName) throws Exception {
    this(locale, parseList(locale, includeList, includeParamName),
        parseList(locale, excludeList, excludeParamName), identityAttr);
  }

  private JsonFilter(Locale locale, Set<String> includes, Set<String> excludes,
      String identityAttr) {
    this.includeByDefault = (includes == null);
    if (!StringUtil.isEmpty(identityAttr)) {
      filters.add(new IncludeFilter(Collections.singleton(identityAttr)));
    }
    if (excludes != null && !excludes.isEmpty()) {
      filters.add(new ExcludeFilter(excludes));
    }
    if (includes != null && !includes.isEmpty()) {
      filters.add(new IncludeFilter(includes));
    }
  }

  /**
   * A filter from lists of property paths. A null include list means "not given" (everything not
   * excluded is kept); an empty include list keeps nothing but the identity attribute (when not
   * null). A null or empty exclude list excludes nothing.
   */
  public static JsonFilter fromLists(Collection<String> includes, Collection<String> excludes,
      String identityAttr) {
    return new JsonFilter(null, includes == null ? null : new LinkedHashSet<String>(includes),
        excludes == null ? null : new LinkedHashSet<String>(excludes), identityAttr);
  }

  /** Inserts f at index (0: evaluated first) and returns this filter. */
  public JsonFilter addFilter(Filter f, int index) {
    filters.add(Math.max(0, Math.min(index, filters.size())), f);
    return this;
  }

  /** Appends f (evaluated last) and returns this filter. */
  public JsonFilter addFilter(Filter f) {
    filters.add(f);
    return this;
  }

  public List<Filter> getFilters() {
    return Collections.unmodifiableList(new ArrayList<Filter>(filters));
  }

  public boolean isIncludeByDefault() {
    return includeByDefault;
  }

  /** Is the property at this dotted path kept? */
  public boolean isIncluded(String path) {
    for (Filter f : filters) {
      Result r = f.filter(path);
      if (r != Result.UNDECIDED) {
        return r == Result.INCLUDE;
      }
    }
    return includeByDefault;
  }

  /** A new, independent cursor for one walk over a JSON tree. */
  public Scope newScope() {
    return new Scope(this);
  }

  /** Removes, in place, every property that is not kept; returns the same object. */
  public JSONObject trim(JSONObject o) {
    return newScope().trim(o);
  }

  private static Set<String> parseList(Locale locale, String list, String paramName) {
    if (list == null || list.trim().isEmpty()) {
      return null;
    }
    Set<String> entries = new LinkedHashSet<String>();
    for (String entry : list.split(",")) {
      String e = entry.trim();
      if (e.isEmpty()) {
        continue;
      }
      if (!isValidPath(e)) {
        throw ExceptionUtil.newBadRequest(
            MessageUtil.formatter(locale).msgInvalidFilterEntry(paramName, e));
      }
      entries.add(e);
    }
    return entries;
  }

  private static boolean isValidPath(String path) {
    if (path.startsWith(".") || path.endsWith(".") || path.contains("..")) {
      return false;
    }
    for (int i = 0; i < path.length(); i++) {
      char c = path.charAt(i);
      if (!(Character.isLetterOrDigit(c) || c == '.' || c == '_' || c == '-' || c == '$')) {
        return false;
      }
    }
    return true;
  }

  // ---------------------------------------------------------------------------------------------

  /** One element of the filter list. */
  public abstract static class Filter {
    private final Set<String> attrs;

    protected Filter(Collection<String> attrs) {
      this.attrs = Collections.unmodifiableSet(new LinkedHashSet<String>(attrs));
    }

    protected Filter(Locale locale, String commaSeparatedAttrs) {
      this(nonNull(parseList(locale, commaSeparatedAttrs, "filter")));
    }

    public Set<String> getAttrs() {
      return attrs;
    }

    public abstract Result filter(String path);

    private static Set<String> nonNull(Set<String> s) {
      return (s == null) ? Collections.<String>emptySet() : s;
    }
  }

  /**
   * Includes a listed path, everything below it, and the objects above it (a kept property needs
   * its enclosing objects).
   */
  public static class IncludeFilter extends Filter {
    public IncludeFilter(Locale locale, String commaSeparatedAttrs) throws Exception {
      super(locale, commaSeparatedAttrs);
    }

    public IncludeFilter(Collection<String> attrs) {
      super(attrs);
    }

    @Override
    public Result filter(String path) {
      for (String attr : getAttrs()) {
        if (path.equals(attr) || path.startsWith(attr + ".") || attr.startsWith(path + ".")) {
          return Result.INCLUDE;
        }
      }
      return Result.UNDECIDED;
    }
  }

  /** Excludes a listed path and everything below it. */
  public static class ExcludeFilter extends Filter {
    public ExcludeFilter(Locale locale, String commaSeparatedAttrs) throws Exception {
      super(locale, commaSeparatedAttrs);
    }

    public ExcludeFilter(Collection<String> attrs) {
      super(attrs);
    }

    @Override
    public Result filter(String path) {
      for (String attr : getAttrs()) {
        if (path.equals(attr) || path.startsWith(attr + ".")) {
          return Result.EXCLUDE;
        }
      }
      return Result.UNDECIDED;
    }
  }

  /**
   * A cursor over a JsonFilter: include(attr) asks about attr inside the currently open object
   * attributes (beginObjectAttr/endObjectAttr).
   */
  public static class Scope extends JsonScope {
    private final JsonFilter filter;

    protected Scope(JsonFilter filter) {
      this.filter = filter;
    }

    public JsonFilter getFilter() {
      return filter;
    }

    public boolean include(String attr) {
      return filter.isIncluded(getPath(attr));
    }

    public boolean includeAny(String... attrs) {
      for (String attr : attrs) {
        if (include(attr)) {
          return true;
        }
      }
      return false;
    }

    /**
     * Removes, in place, every property of o (an object at the current scope) that is not kept,
     * recursing into nested objects and into objects inside arrays; returns o.
     */
    public JSONObject trim(JSONObject o) {
      if (o == null) {
        return null;
      }
      List<String> keys = new ArrayList<String>();
      for (Iterator<?> i = o.keys(); i.hasNext();) {
        keys.add((String) i.next());
      }
      for (String key : keys) {
        if (!include(key)) {
          o.remove(key);
          continue;
        }
        Object value = o.opt(key);
        if (value instanceof JSONObject) {
          beginObjectAttr(key);
          trim((JSONObject) value);
          endObjectAttr();
        } else if (value instanceof JSONArray) {
          JSONArray array = (JSONArray) value;
          beginObjectAttr(key);
          for (int i = 0; i < array.length(); i++) {
            Object element = array.opt(i);
            if (element instanceof JSONObject) {
              trim((JSONObject) element);
            }
          }
          endObjectAttr();
        }
      }
      return o;
    }
  }
}
