/*
 * Renders a JSON tree as a minimal HTML page. toHTML wraps the output of the recursive toString in
 * a div. toString maps objects to ul lists of key and value items, arrays to ol lists, and leaves
 * to text. Every string value and every key passes through encodeXSS before it reaches the markup.
 */
package weblogic.management.rest.utils;

import java.util.Iterator;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

import weblogic.servlet.security.Utils;

public class HtmlUtils {

    public static String toHTML(JSONObject jsonObject) {
        StringBuffer sb = new StringBuffer();
        sb.append("<!DOCTYPE html><html><head><title>Data</title></head><body><div>");
        sb.append(toString(jsonObject));
        sb.append("</div></body></html>");
        return sb.toString();
    }

    /**
     * Recursion depth follows the nesting depth of the JSON. Both Java null and JSONObject.NULL
     * print as the text null.
     */
    private static String toString(Object object) {
        String strValue = null;
        if (object == null || object == JSONObject.NULL) {
            strValue = "null";
        } else if (object instanceof Boolean) {
            strValue = object.toString();
        } else if (object instanceof Number) {
            // Starts empty, so a number that numberToString rejects with JSONException prints as
            // an empty string rather than as null.
            strValue="";
            try {
                strValue = JSONObject.numberToString((Number) object);
            } catch (JSONException ex) {
                //ignore
            }
        } else if (object instanceof String) {
            strValue = encodeXSS(object.toString()); 
        } else { 
            StringBuffer sb = new StringBuffer();
            if (object instanceof JSONObject) { 
                sb.append("<ul>");
                JSONObject jo = (JSONObject)object;
                Iterator keys = jo.keys();
                while (keys.hasNext()) { 
                    // Keys are escaped the same way as string values, and an nbsp entity separates
                    // each key from its value.
                    String key = keys.next().toString();
                    sb.append("<li>");
                    sb.append(encodeXSS(key));
                    sb.append("&nbsp;");
                    Object value = jo.opt(key);
                    sb.append(toString(value));
                    sb.append("</li>");
                }  
                sb.append("</ul>");
                strValue =  sb.toString();
            } else if (object instanceof JSONArray) { 
                sb.append("<ol>");
                JSONArray ja = (JSONArray)object;
                int length = ja.length();
                for (int i=0; i<length; i++) {
                    try {
                        // An index whose get fails is skipped, so the ol can hold fewer items than
                        // the array's length.
                        Object value = ja.get(i);
                        sb.append("<li>");
                        sb.append(toString(value));
                        sb.append("</li>");
                    }
                    catch (JSONException e) {
                    }
                }
                sb.append("</ol>");
                strValue =  sb.toString();
            } else {
                throw new IllegalArgumentException("Illegal type " + object.getClass());
            }
        }
        return strValue;    
    }

    public static String encodeXSS(String str) { 
        return Utils.encodeXSS(str);
    }    
}
