// Stand-in for the outside library org.glassfish.admin.rest: a simple (non-object) type in resource metadata.
package org.glassfish.admin.rest.model;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * A simple type: a Java primitive or its box ("int", "long", "boolean", ...), "string", or any
 * other named simple type such as "void", "binary" or "file".
 */
public class PrimitiveTypeInfo extends TypeInfo {

  private static final Map<Class<?>, PrimitiveTypeInfo> BY_CLASS =
      new HashMap<Class<?>, PrimitiveTypeInfo>();

  static {
    register("boolean", boolean.class, Boolean.class);
    register("byte", byte.class, Byte.class);
    register("char", char.class, Character.class);
    register("short", short.class, Short.class);
    register("int", int.class, Integer.class);
    register("long", long.class, Long.class);
    register("float", float.class, Float.class);
    register("double", double.class, Double.class);
    register("string", String.class);
    register("void", void.class, Void.class);
  }

  private final String name;

  public PrimitiveTypeInfo(String name) {
    this.name = name;
  }

  private static void register(String name, Class<?>... classes) {
    PrimitiveTypeInfo t = new PrimitiveTypeInfo(name);
    for (Class<?> c : classes) {
      BY_CLASS.put(c, t);
    }
  }

  /** The type of a Java primitive, box or String; null for any other class. */
  public static PrimitiveTypeInfo lookup(Class<?> c) {
    return BY_CLASS.get(c);
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("type", name);
    return json;
  }
}
