package weblogic.management.rest.lib.bean.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The per-web-app registry of the resources that serve bean types and properties.
 */
public class BeanResourceRegistry {

  /**
   * Keyed by the loader that loaded this class, so every web app with its own copy of this class
   * gets its own registry.
   */
  private static final Map<ClassLoader, BeanResourceRegistry> REGISTRIES =
      new ConcurrentHashMap<ClassLoader, BeanResourceRegistry>();

  private final Registry customResources = new Registry();
  private final Registry singletonChildResources = new Registry();
  private final Registry collectionResources = new Registry();
  private final Registry collectionChildResources = new Registry();
  private final Registry actionResources = new Registry();
  private final Registry taskRuntimeActionResources = new Registry();

  /**
   * Copy-on-write lists let lookups iterate while registrations are added.
   */
  private final List<String> confidentialPatterns = new CopyOnWriteArrayList<String>();
  private final List<Bundle> descriptionBundles = new CopyOnWriteArrayList<Bundle>();

  public static BeanResourceRegistry instance() {
    // computeIfAbsent makes at most one registry per loader, even when the first calls race.
    return REGISTRIES.computeIfAbsent(webAppLoader(), l -> new BeanResourceRegistry());
  }

  /** Drops this web app's registry when the web app goes away. */
  public static void removeWebApp() {
    // A later instance() call creates a fresh, empty registry.
    REGISTRIES.remove(webAppLoader());
  }

  // The loader of the web app's own classes: the same on request threads and on worker threads.
  private static ClassLoader webAppLoader() {
    ClassLoader loader = BeanResourceRegistry.class.getClassLoader();
    // The context loader is used only when this class came from the bootstrap loader.
    return (loader != null) ? loader : Thread.currentThread().getContextClassLoader();
  }

  /** Extra sub-resources of a bean type that are not bean properties (search, changeManager ...). */
  public Registry customResources() {
    return customResources;
  }

  /** Replacements for the resource of a contained child property. */
  public Registry singletonChildResources() {
    return singletonChildResources;
  }

  /** Replacements for the resource of a contained collection property. */
  public Registry collectionResources() {
    return collectionResources;
  }

  /** Replacements for the resource of one member of a contained collection. */
  public Registry collectionChildResources() {
    return collectionChildResources;
  }

  /** Replacements for the resource of an operation. */
  public Registry actionResources() {
    return actionResources;
  }

  /** Replacements for the resource of an operation that returns a task (an async job). */
  public Registry taskRuntimeActionResources() {
    return taskRuntimeActionResources;
  }

  /** Adds a resource bundle of metadata descriptions, loaded through the given loader. */
  public void registerResourceMetaDataDescriptions(String bundleBaseName, ClassLoader loader) {
    descriptionBundles.add(new Bundle(bundleBaseName, loader));
  }

  /** The registered description for a key, or null. */
  public String getResourceMetaDataDescription(String key, Locale locale) {
    // Bundles are searched in registration order; the first one that has the key wins.
    for (Bundle b : descriptionBundles) {
      try {
        ResourceBundle rb = ResourceBundle.getBundle(b.baseName, (locale != null) ? locale : Locale.getDefault(),
            b.loader);
        if (rb.containsKey(key)) {
          return rb.getString(key);
        }
      } catch (MissingResourceException e) {
        // a bundle that cannot be loaded describes nothing
      }
    }
    return null;
  }

  /** Property names containing this text (any case) are confidential. */
  public void registerConfidentialPropertyNamePattern(String substring) {
    if (substring != null && !substring.isEmpty()) {
      // Patterns are stored lower-cased in the English locale, so matching ignores case whatever
      // the default locale is. Null and empty patterns are dropped, since an empty one would match
      // every name.
      confidentialPatterns.add(substring.toLowerCase(Locale.ENGLISH));
    }
  }

  public boolean isConfidentialPropertyName(String propertyName) {
    if (propertyName == null) {
      return false;
    }
    String name = propertyName.toLowerCase(Locale.ENGLISH);
    for (String pattern : confidentialPatterns) {
      if (name.contains(pattern)) {
        return true;
      }
    }
    return false;
  }

  private static class Bundle {
    private final String baseName;
    private final ClassLoader loader;

    private Bundle(String baseName, ClassLoader loader) {
      this.baseName = baseName;
      this.loader = loader;
    }
  }

  /**
   * The registrations of one kind, keyed by bean interface name and property or action name. A
   * registration applies to sub-interfaces too unless registered with inherit=false, and to every
   * bean tree unless registered for one tree.
   */
  public static class Registry {

    /**
     * The inner LinkedHashMap keeps names in registration order, which getNames relies on.
     */
    private final Map<String, Map<String, List<Entry>>> entries =
        new ConcurrentHashMap<String, Map<String, List<Entry>>>();

    public void register(String beanInterfaceName, String name, ResourceDef def) {
      // Registered this way, the entry is inherited and applies to every tree.
      register(beanInterfaceName, true, name, def, null);
    }

    public void register(String beanInterfaceName, String name, ResourceDef def, String tree) {
      register(beanInterfaceName, true, name, def, tree);
    }

    public synchronized void register(String beanInterfaceName, boolean inherit, String name, ResourceDef def,
        String tree) {
      Map<String, List<Entry>> byName = entries.get(beanInterfaceName);
      if (byName == null) {
        byName = new LinkedHashMap<String, List<Entry>>();
        entries.put(beanInterfaceName, byName);
      }
      List<Entry> list = byName.get(name);
      if (list == null) {
        list = new CopyOnWriteArrayList<Entry>();
        byName.put(name, list);
      }
      // Duplicates are appended, not replaced; find returns the first match, so the earliest
      // matching registration wins.
      list.add(new Entry(def, inherit, tree));
    }

    /** The registration for a bean type's name in a tree, or null. */
    public ResourceDef lookup(Class<?> beanInterface, String name, String tree) {
      if (beanInterface == null) {
        return null;
      }
      // The type itself is searched before its super-interfaces, so a registration on a
      // sub-interface hides one on a parent.
      for (Class<?> type : typeHierarchy(beanInterface)) {
        // exact is true only for the requested interface, so inherit=false entries match nowhere
        // else.
        ResourceDef def = find(type.getName(), name, tree, type == beanInterface);
        if (def != null) {
          return def;
        }
      }
      return null;
    }

    public ResourceDef lookup(BeanType type, String name, String tree) {
      return (type != null) ? lookup(type.getBeanInterface(), name, tree) : null;
    }

    /** The names registered for a bean type in a tree, in registration order. */
    public List<String> getNames(Class<?> beanInterface, String tree) {
      Set<String> names = new LinkedHashSet<String>();
      if (beanInterface != null) {
        for (Class<?> type : typeHierarchy(beanInterface)) {
          Map<String, List<Entry>> byName = entries.get(type.getName());
          if (byName == null) {
            continue;
          }
          // This iterates over a copy of the key set.
          for (String name : new ArrayList<String>(byName.keySet())) {
            if (find(type.getName(), name, tree, type == beanInterface) != null) {
              names.add(name);
            }
          }
        }
      }
      // Names are deduplicated; the requested type's own names come first.
      return new ArrayList<String>(names);
    }

    private ResourceDef find(String typeName, String name, String tree, boolean exact) {
      Map<String, List<Entry>> byName = entries.get(typeName);
      List<Entry> list = (byName != null) ? byName.get(name) : null;
      if (list == null) {
        return null;
      }
      for (Entry e : list) {
        // An entry with no tree matches any tree, a null tree included. An entry for a tree
        // matches only that tree, never a null tree.
        if ((exact || e.inherit) && (e.tree == null || e.tree.equals(tree))) {
          return e.def;
        }
      }
      return null;
    }

    // the type itself, then its super-interfaces breadth first
    private static List<Class<?>> typeHierarchy(Class<?> type) {
      List<Class<?>> result = new ArrayList<Class<?>>();
      result.add(type);
      // The list grows while it is walked. The contains check keeps each interface once: A extends
      // B, C and both extend D gives [A, B, C, D].
      for (int i = 0; i < result.size(); i++) {
        for (Class<?> parent : result.get(i).getInterfaces()) {
          if (!result.contains(parent)) {
            result.add(parent);
          }
        }
      }
      return result;
    }

    private static class Entry {
      private final ResourceDef def;
      private final boolean inherit;
      private final String tree;

      private Entry(ResourceDef def, boolean inherit, String tree) {
        this.def = def;
        this.inherit = inherit;
        this.tree = tree;
      }
    }
  }
}
