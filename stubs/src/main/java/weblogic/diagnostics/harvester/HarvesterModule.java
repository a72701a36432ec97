// Stand-in for the host application server: the harvester part of a diagnostic module descriptor (the XML
// text given to WLDFControlRuntimeMBean.createSystemResourceControl): what to sample, and how often.
package weblogic.diagnostics.harvester;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import weblogic.deploy.api.model.internal.Xml;

/**
 * A parsed module descriptor. The form read (element names matched by local name, any namespace):
 *
 * <pre>
 * &lt;wldf-resource&gt;
 *   &lt;name&gt;ModuleName&lt;/name&gt;                       (optional)
 *   &lt;harvester&gt;                                   (optional: no harvester, nothing to sample)
 *     &lt;enabled&gt;true&lt;/enabled&gt;                     (optional, default true)
 *     &lt;sample-period&gt;30000&lt;/sample-period&gt;         (milliseconds, optional, default 300000)
 *     &lt;harvested-type&gt;                            (any number)
 *       &lt;name&gt;weblogic.management.runtime.JVMRuntimeMBean&lt;/name&gt;
 *       &lt;enabled&gt;true&lt;/enabled&gt;                   (optional, default true)
 *       &lt;harvested-instance&gt;com.bea:Name=x,Type=y&lt;/harvested-instance&gt;   (any number; none: all instances)
 *       &lt;harvested-attribute&gt;HeapFreeCurrent&lt;/harvested-attribute&gt;      (any number; none: all attributes)
 *     &lt;/harvested-type&gt;
 *   &lt;/harvester&gt;
 * &lt;/wldf-resource&gt;
 * </pre>
 *
 * A type name is either a bean interface name (its instances are the runtime beans implementing it) or, when
 * it contains ':', a JMX ObjectName (pattern) of a platform bean such as {@code java.lang:type=OperatingSystem}.
 * An attribute is a getter name without get/is, or a path into a value ({@code OverallHealthState.State});
 * {@code A(B,C)} is short for {@code A.B} and {@code A.C}. Other elements are ignored.
 */
public final class HarvesterModule {

  public static final long DEFAULT_SAMPLE_PERIOD = 300000L;

  private final String name;
  private final boolean enabled;
  private final long samplePeriod;
  private final List<HarvestedType> harvestedTypes;

  private HarvesterModule(String name, boolean enabled, long samplePeriod, List<HarvestedType> harvestedTypes) {
    this.name = name;
    this.enabled = enabled;
    this.samplePeriod = samplePeriod;
    this.harvestedTypes = Collections.unmodifiableList(harvestedTypes);
  }

  /** Parses descriptor text; a malformed descriptor gives IllegalArgumentException with the reason. */
  public static HarvesterModule parse(String xml) {
    if (xml == null || xml.trim().isEmpty()) {
      throw new IllegalArgumentException("The diagnostic module descriptor is empty");
    }
    return parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8)));
  }

  /** Parses a descriptor stream (not closed); a malformed descriptor gives IllegalArgumentException. */
  public static HarvesterModule parse(InputStream in) {
    Document doc;
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      f.setExpandEntityReferences(false);
      f.setXIncludeAware(false);
      Xml.trySetFeature(f, "http://apache.org/xml/features/disallow-doctype-decl", true);
      Xml.trySetFeature(f, XMLConstants.FEATURE_SECURE_PROCESSING, true);
      DocumentBuilder b = f.newDocumentBuilder();
      b.setErrorHandler(new org.xml.sax.helpers.DefaultHandler()); // errors are thrown, not printed
      doc = b.parse(in);
    } catch (SAXException e) {
      throw new IllegalArgumentException("The diagnostic module descriptor is not well-formed XML: " + e.getMessage(), e);
    } catch (IOException e) {
      throw new IllegalArgumentException("The diagnostic module descriptor could not be read: " + e.getMessage(), e);
    } catch (ParserConfigurationException e) {
      throw new IllegalStateException(e);
    }
    Element root = doc.getDocumentElement();
    if (!"wldf-resource".equals(Xml.localName(root))) {
      throw new IllegalArgumentException("The diagnostic module descriptor must have the root element wldf-resource, not "
          + Xml.localName(root));
    }
    String name = Xml.childText(root, "name");
    Element harvester = Xml.child(root, "harvester");
    if (harvester == null) {
      return new HarvesterModule(name, false, DEFAULT_SAMPLE_PERIOD, new ArrayList<HarvestedType>());
    }
    boolean enabled = parseBoolean(Xml.childText(harvester, "enabled"), true, "harvester/enabled");
    long period = DEFAULT_SAMPLE_PERIOD;
    String p = Xml.childText(harvester, "sample-period");
    if (p != null) {
      try {
        period = Long.parseLong(p);
      } catch (NumberFormatException e) {
        throw new IllegalArgumentException("sample-period must be a number of milliseconds, not '" + p + "'");
      }
      if (period < 0) {
        throw new IllegalArgumentException("sample-period must not be negative: " + period);
      }
    }
    List<HarvestedType> types = new ArrayList<HarvestedType>();
    for (Element t : Xml.children(harvester, "harvested-type")) {
      String typeName = Xml.childText(t, "name");
      if (typeName == null || typeName.isEmpty()) {
        throw new IllegalArgumentException("A harvested-type needs a name");
      }
      boolean typeEnabled = parseBoolean(Xml.childText(t, "enabled"), true, "harvested-type/enabled of " + typeName);
      List<ObjectName> instances = new ArrayList<ObjectName>();
      for (Element i : Xml.children(t, "harvested-instance")) {
        String s = Xml.text(i);
        if (!s.isEmpty()) {
          try {
            instances.add(new ObjectName(s));
          } catch (MalformedObjectNameException e) {
            throw new IllegalArgumentException("harvested-instance of " + typeName + " is not an ObjectName: " + s);
          }
        }
      }
      List<String> attributes = new ArrayList<String>();
      for (Element a : Xml.children(t, "harvested-attribute")) {
        expandAttribute(Xml.text(a), typeName, attributes);
      }
      ObjectName objectName = null;
      if (typeName.indexOf(':') >= 0) {
        try {
          objectName = new ObjectName(typeName);
        } catch (MalformedObjectNameException e) {
          throw new IllegalArgumentException("harvested-type name " + typeName + " is neither a type nor an ObjectName");
        }
      }
      types.add(new HarvestedType(typeName, objectName, typeEnabled, instances, attributes));
    }
    return new HarvesterModule(name, enabled, period, types);
  }

  private static void expandAttribute(String spec, String typeName, List<String> out) {
    String s = spec.replaceAll("\\s+", "");
    if (s.isEmpty()) {
      return;
    }
    int open = s.indexOf('(');
    if (open < 0) {
      if (s.indexOf(')') >= 0 || s.startsWith(".") || s.endsWith(".") || s.contains("..")) {
        throw new IllegalArgumentException("Bad harvested-attribute of " + typeName + ": " + spec);
      }
      out.add(s);
      return;
    }
    if (open == 0 || !s.endsWith(")") || s.indexOf('(', open + 1) >= 0) {
      throw new IllegalArgumentException("Bad harvested-attribute of " + typeName + ": " + spec);
    }
    String base = s.substring(0, open);
    for (String part : s.substring(open + 1, s.length() - 1).split(",")) {
      if (part.isEmpty()) {
        throw new IllegalArgumentException("Bad harvested-attribute of " + typeName + ": " + spec);
      }
      expandAttribute(base + "." + part, typeName, out);
    }
  }

  /** The module name in the descriptor, or null (the name given to createSystemResourceControl counts). */
  public String getName() {
    return name;
  }

  /** False when the harvester is switched off or absent. */
  public boolean isEnabled() {
    return enabled;
  }

  /** Milliseconds between samples; 0 means the harvester does not sample. */
  public long getSamplePeriod() {
    return samplePeriod;
  }

  /** All harvested types, enabled or not, in descriptor order. */
  public List<HarvestedType> getHarvestedTypes() {
    return harvestedTypes;
  }

  @Override
  public String toString() {
    return "HarvesterModule[" + name + ", enabled=" + enabled + ", samplePeriod=" + samplePeriod + ", "
        + harvestedTypes + "]";
  }

  /** One harvested-type element. */
  public static final class HarvestedType {
    private final String name;
    private final ObjectName objectName; // null: a bean interface name
    private final boolean enabled;
    private final List<ObjectName> instances;
    private final List<String> attributes;

    HarvestedType(String name, ObjectName objectName, boolean enabled, List<ObjectName> instances,
        List<String> attributes) {
      this.name = name;
      this.objectName = objectName;
      this.enabled = enabled;
      this.instances = Collections.unmodifiableList(instances);
      this.attributes = Collections.unmodifiableList(attributes);
    }

    /** The bean interface name, or an ObjectName (pattern) text when isObjectName(). */
    public String getName() {
      return name;
    }

    public boolean isEnabled() {
      return enabled;
    }

    /** True when the name is a JMX ObjectName (pattern), e.g. java.lang:type=OperatingSystem. */
    public boolean isObjectName() {
      return objectName != null;
    }

    /** The name as an ObjectName (isObjectName() only, else null). */
    public ObjectName getObjectName() {
      return objectName;
    }

    /** Attribute names or paths to sample; empty: all attributes. */
    public List<String> getAttributes() {
      return attributes;
    }

    /**
     * True when an instance with this ObjectName is to be sampled: no instances listed, or one listed that is
     * equal to it or (as a pattern) matches it. A Location key on the candidate is ignored when the listed
     * name has none.
     */
    public boolean matchesInstance(ObjectName candidate) {
      if (instances.isEmpty()) {
        return true;
      }
      ObjectName withoutLocation = withoutLocation(candidate);
      for (ObjectName on : instances) {
        if (on.apply(candidate) || (on.getKeyProperty("Location") == null && on.apply(withoutLocation))) {
          return true;
        }
      }
      return false;
    }

    @Override
    public String toString() {
      return name + (enabled ? "" : "(disabled)") + instances + attributes;
    }
  }

  /** The ObjectName without its Location key (itself when it has none, or when nothing else would be left). */
  static ObjectName withoutLocation(ObjectName on) {
    if (on.getKeyProperty("Location") == null) {
      return on;
    }
    Hashtable<String, String> keys = new Hashtable<String, String>(on.getKeyPropertyList());
    keys.remove("Location");
    try {
      return new ObjectName(on.getDomain(), keys);
    } catch (MalformedObjectNameException e) {
      return on;
    }
  }

  /**
   * Reads an attribute (path) from a bean or value: each dot-separated step calls the public getX()/isX() of
   * the current object, or reads the item of a CompositeData or the entry of a Map. Gives
   * IllegalArgumentException when a step does not exist, and the getter's own exception when it fails.
   */
  public static Object readAttribute(Object source, String attributePath) throws Exception {
    Object current = source;
    String[] steps = attributePath.split("\\.");
    for (int s = 0; s < steps.length; s++) {
      String step = steps[s];
      if (current == null) {
        throw new IllegalArgumentException("Cannot read " + step + " of null in " + attributePath);
      }
      if (current instanceof CompositeData) {
        CompositeData cd = (CompositeData)current;
        if (cd.containsKey(step)) {
          current = cd.get(step);
        } else if (cd.containsKey(decapitalize(step))) {
          current = cd.get(decapitalize(step));
        } else {
          throw new IllegalArgumentException("No item " + step + " in " + attributePath);
        }
        continue;
      }
      if (current instanceof Map) {
        Map<?, ?> m = (Map<?, ?>)current;
        if (m.containsKey(step)) {
          current = m.get(step);
        } else if (m.containsKey(decapitalize(step))) {
          current = m.get(decapitalize(step));
        } else {
          throw new IllegalArgumentException("No entry " + step + " in " + attributePath);
        }
        continue;
      }
      Method getter = findGetter(current.getClass(), step);
      if (getter == null) {
        throw new IllegalArgumentException("No attribute " + step + " on " + current.getClass().getName()
            + " in " + attributePath);
      }
      try {
        current = getter.invoke(current);
      } catch (InvocationTargetException e) {
        Throwable c = e.getCause();
        if (c instanceof Exception) {
          throw (Exception)c;
        }
        throw e;
      }
    }
    return current;
  }

  private static Method findGetter(Class<?> c, String attribute) {
    String cap = attribute.isEmpty() ? attribute : Character.toUpperCase(attribute.charAt(0)) + attribute.substring(1);
    for (String n : new String[] {"get" + cap, "is" + cap}) {
      try {
        Method m = c.getMethod(n);
        if (m.getReturnType() != void.class) {
          if (!java.lang.reflect.Modifier.isPublic(m.getDeclaringClass().getModifiers())) {
            // Reach the method through a public interface so it can be invoked.
            for (Class<?> i : allInterfaces(c)) {
              try {
                return i.getMethod(n);
              } catch (NoSuchMethodException e) {
                // try the next one
              }
            }
          }
          return m;
        }
      } catch (NoSuchMethodException e) {
        // try the next form
      }
    }
    return null;
  }

  private static List<Class<?>> allInterfaces(Class<?> c) {
    List<Class<?>> out = new ArrayList<Class<?>>();
    for (Class<?> k = c; k != null; k = k.getSuperclass()) {
      for (Class<?> i : k.getInterfaces()) {
        addInterface(i, out);
      }
    }
    return out;
  }

  private static void addInterface(Class<?> i, List<Class<?>> out) {
    if (!out.contains(i)) {
      out.add(i);
      for (Class<?> s : i.getInterfaces()) {
        addInterface(s, out);
      }
    }
  }

  private static String decapitalize(String s) {
    return s.isEmpty() ? s : Character.toLowerCase(s.charAt(0)) + s.substring(1);
  }

  private static boolean parseBoolean(String s, boolean dflt, String what) {
    if (s == null || s.isEmpty()) {
      return dflt;
    }
    if (s.equalsIgnoreCase("true")) {
      return true;
    }
    if (s.equalsIgnoreCase("false")) {
      return false;
    }
    throw new IllegalArgumentException(what + " must be true or false, not '" + s + "'");
  }
}
