/*
 * Converts a jettison JSON tree into an XML string by recursive descent. toXML writes the
 * declaration and a root response element. append opens an element, fills it according to the kind
 * of value and closes it.
 */
package weblogic.management.rest.utils;

import java.util.Iterator;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

/**
 * Renders a JSON response tree as XML: an object's keys become elements, an array's entries
 * become repeated "item" elements, values are escaped.
 */
public class XmlUtils {

  public static String toXML(JSONObject jsonObject) {
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    append(sb, "response", jsonObject);
    return sb.toString();
  }

  private static void append(StringBuilder sb, String name, Object value) {
    sb.append('<').append(name).append('>');
    if (value instanceof JSONObject) {
      JSONObject jo = (JSONObject) value;
      Iterator<?> keys = jo.keys();
      while (keys.hasNext()) {
        String key = keys.next().toString();
        append(sb, key, jo.opt(key));
      }
    } else if (value instanceof JSONArray) {
      // Each array entry gets its own item element, so {"a":[1,2]} becomes
      // <a><item>1</item><item>2</item></a>.
      JSONArray ja = (JSONArray) value;
      for (int i = 0; i < ja.length(); i++) {
        append(sb, "item", ja.opt(i));
      }
    } else if (value != null && value != JSONObject.NULL) {
      // Null and JSONObject.NULL both fall past this branch and yield an empty element such as
      // <a></a>.
      sb.append(escape(value.toString()));
    }
    sb.append("</").append(name).append('>');
  }

  private static String escape(String text) {
    // & is replaced first; if it came later it would turn the &lt; just written into &amp;lt;.
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;").replace("'", "&apos;");
  }
}
