// Stand-in for the host application server: registry of the hand-written behaviours of the stand-in
// domain's beans, by bean interface. A node gets the behaviours of every interface it implements
// (directly or inherited), the most specific interface first.
package weblogic.management.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BeanBehaviors {
  private static final Map<Class<?>, List<BeanBehavior>> BY_INTERFACE = new ConcurrentHashMap<>();
  private static final Map<BeanType, List<BeanBehavior>> BY_TYPE = new ConcurrentHashMap<>();

  private BeanBehaviors() {
  }

  /** Adds a behaviour for every bean implementing the interface (behaviours added later come first). */
  public static void register(Class<?> beanInterface, BeanBehavior behavior) {
    BY_INTERFACE.computeIfAbsent(beanInterface, k -> new CopyOnWriteArrayList<>()).add(0, behavior);
    BY_TYPE.clear();
  }

  static List<BeanBehavior> forType(BeanType type) {
    List<BeanBehavior> result = BY_TYPE.get(type);
    if (result == null) {
      List<BeanBehavior> list = new ArrayList<>();
      for (Class<?> c : type.getInterfaceHierarchy()) {
        List<BeanBehavior> own = BY_INTERFACE.get(c);
        if (own != null) {
          list.addAll(own);
        }
      }
      result = Collections.unmodifiableList(list);
      BY_TYPE.put(type, result);
    }
    return result;
  }
}
