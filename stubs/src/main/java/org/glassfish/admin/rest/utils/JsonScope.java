// Stand-in for the outside library org.glassfish.admin.rest: a cursor naming the nested JSON object being processed.
package org.glassfish.admin.rest.utils;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

/**
 * Stack of open object attributes. toString() gives their dotted path, e.g. "a.b", or "" when no
 * attribute is open.
 */
public class JsonScope {

  private final Deque<String> attrs = new ArrayDeque<String>();

  public JsonScope() {
  }

  public void beginObjectAttr(String attr) {
    attrs.addLast(attr);
  }

  public void endObjectAttr() {
    if (attrs.isEmpty()) {
      throw new IllegalStateException("endObjectAttr without a matching beginObjectAttr");
    }
    attrs.removeLast();
  }

  public boolean isEmpty() {
    return attrs.isEmpty();
  }

  /** The dotted path of attr inside the current scope. */
  public String getPath(String attr) {
    String scope = toString();
    return scope.isEmpty() ? attr : scope + "." + attr;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (Iterator<String> i = attrs.iterator(); i.hasNext();) {
      sb.append(i.next());
      if (i.hasNext()) {
        sb.append('.');
      }
    }
    return sb.toString();
  }
}
