// Stand-in for the host application server: hand-written behaviour plugged into the generic bean node
// of the stand-in domain, per bean interface (BeanBehaviors.register) or per node (BeanNode.addBehavior).
package weblogic.management.internal;

import java.lang.reflect.Method;

public interface BeanBehavior {
  /** Returned by invoke to let the next behaviour, and finally the generic naming conventions, answer. */
  Object PASS = new Object();

  /**
   * A node of this type was just made by createX, a singleton child or a seed (not by a deep copy):
   * put default values, computed properties and fixed children here.
   */
  default void init(BeanNode node) {
  }

  /**
   * A node of this type was just created through a creator createX(name, more...) of its parent;
   * args are all the creator's arguments (args[0] is the name).
   */
  default void created(BeanNode node, Object[] args) {
  }

  /** Any call on the bean's proxy; answer it, or return PASS. */
  default Object invoke(BeanNode node, Method method, Object[] args) throws Throwable {
    return PASS;
  }
}
