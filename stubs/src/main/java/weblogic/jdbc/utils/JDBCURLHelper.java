// Stand-in for the host application server: JDBCURLHelper, with the members this project calls.
// Builds a connection URL and connection properties from a filled JDBCDriverInfo: the driver's URL
// template (from the JDBC driver catalogue) with its placeholders replaced by the attribute values,
// and the properties from the attributes that the catalogue maps to connection properties plus the
// attributes the driver does not define.
package weblogic.jdbc.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class JDBCURLHelper {
  private final String url;
  private final Properties properties;

  /**
   * Computes both at once.
   *
   * @throws IllegalArgumentException when a required attribute has neither a value nor a default
   */
  JDBCURLHelper(JDBCDriverInfo info) {
    List<String> missing = new ArrayList<>();
    for (JDBCDriverAttribute attribute : info.getDriverAttributes().values()) {
      if (attribute.isRequired() && attribute.getEffectiveValue() == null) {
        missing.add(attribute.getName());
      }
    }
    if (!missing.isEmpty()) {
      throw new IllegalArgumentException("The driver " + info + " of " + info.getVendorName()
          + " needs a value for " + String.join(", ", missing) + ".");
    }

    StringBuilder sb = new StringBuilder();
    expand(info.getURLTemplateParts(), info.getDriverAttributes(), sb);
    url = sb.toString();

    properties = new Properties();
    for (JDBCDriverAttribute attribute : info.getDriverAttributes().values()) {
      String value = attribute.getEffectiveValue();
      if (attribute.getPropertyName() != null && value != null) {
        properties.setProperty(attribute.getPropertyName(), value);
      }
    }
    for (Map.Entry<String, String> extra : info.getExtraProperties().entrySet()) {
      if (extra.getValue() != null) {
        properties.setProperty(extra.getKey(), extra.getValue());
      }
    }
  }

  /** The connection URL built from the driver's template and the attribute values. */
  public String getURL() {
    return url;
  }

  /** The connection properties (never null, maybe empty); the password is not among them. */
  public Properties getProperties() {
    return properties;
  }

  // ------------------------------------------------------------------ URL templates
  //
  // A template is literal text with placeholders ${AttributeName} and optional groups [ ... ]. A
  // group is kept only when every placeholder inside it has a value; groups may nest. The
  // characters '[', ']' and '$' followed by '{' are reserved in the literal text.

  /** A ${Name} placeholder of a parsed template. */
  static final class Placeholder {
    final String name;

    Placeholder(String name) {
      this.name = name;
    }
  }

  /** An optional [ ... ] group of a parsed template. */
  static final class Group {
    final List<Object> parts;

    Group(List<Object> parts) {
      this.parts = parts;
    }
  }

  /**
   * Parses a template into literal Strings, Placeholders and Groups.
   *
   * @throws IllegalArgumentException for an unbalanced bracket or an unterminated placeholder
   */
  static List<Object> parseTemplate(String template) {
    int[] pos = {0};
    List<Object> parts = parseParts(template, pos, false);
    return Collections.unmodifiableList(parts);
  }

  private static List<Object> parseParts(String t, int[] pos, boolean inGroup) {
    List<Object> parts = new ArrayList<>();
    StringBuilder literal = new StringBuilder();
    while (pos[0] < t.length()) {
      char c = t.charAt(pos[0]);
      if (c == '$' && pos[0] + 1 < t.length() && t.charAt(pos[0] + 1) == '{') {
        int end = t.indexOf('}', pos[0] + 2);
        if (end < 0) {
          throw new IllegalArgumentException("Unterminated placeholder at " + pos[0] + " in URL template " + t);
        }
        String name = t.substring(pos[0] + 2, end).trim();
        if (name.isEmpty()) {
          throw new IllegalArgumentException("Empty placeholder at " + pos[0] + " in URL template " + t);
        }
        flush(literal, parts);
        parts.add(new Placeholder(name));
        pos[0] = end + 1;
      } else if (c == '[') {
        flush(literal, parts);
        pos[0]++;
        parts.add(new Group(Collections.unmodifiableList(parseParts(t, pos, true))));
      } else if (c == ']') {
        if (!inGroup) {
          throw new IllegalArgumentException("Unbalanced ']' at " + pos[0] + " in URL template " + t);
        }
        pos[0]++;
        flush(literal, parts);
        return parts;
      } else {
        literal.append(c);
        pos[0]++;
      }
    }
    if (inGroup) {
      throw new IllegalArgumentException("Unclosed '[' in URL template " + t);
    }
    flush(literal, parts);
    return parts;
  }

  private static void flush(StringBuilder literal, List<Object> parts) {
    if (literal.length() > 0) {
      parts.add(literal.toString());
      literal.setLength(0);
    }
  }

  /** The names of the template's placeholders, in order. */
  static Set<String> placeholderNames(List<Object> parts) {
    Set<String> names = new LinkedHashSet<>();
    collectNames(parts, names, true);
    return names;
  }

  /** The names of the placeholders outside every optional group (so required by the URL). */
  static Set<String> mandatoryPlaceholderNames(List<Object> parts) {
    Set<String> names = new LinkedHashSet<>();
    collectNames(parts, names, false);
    return names;
  }

  private static void collectNames(List<Object> parts, Set<String> names, boolean intoGroups) {
    for (Object part : parts) {
      if (part instanceof Placeholder) {
        names.add(((Placeholder) part).name);
      } else if (part instanceof Group && intoGroups) {
        collectNames(((Group) part).parts, names, true);
      }
    }
  }

  private static void expand(List<Object> parts, Map<String, JDBCDriverAttribute> attributes, StringBuilder out) {
    for (Object part : parts) {
      if (part instanceof String) {
        out.append((String) part);
      } else if (part instanceof Placeholder) {
        out.append(valueOf(((Placeholder) part).name, attributes));
      } else {
        List<Object> groupParts = ((Group) part).parts;
        if (allSet(groupParts, attributes)) {
          expand(groupParts, attributes, out);
        }
      }
    }
  }

  private static boolean allSet(List<Object> parts, Map<String, JDBCDriverAttribute> attributes) {
    for (String name : placeholderNames(parts)) {
      if (valueOf(name, attributes).isEmpty()) {
        return false;
      }
    }
    return true;
  }

  private static String valueOf(String name, Map<String, JDBCDriverAttribute> attributes) {
    JDBCDriverAttribute attribute = attributes.get(name);
    String value = attribute != null ? attribute.getEffectiveValue() : null;
    return value != null ? value : "";
  }
}
