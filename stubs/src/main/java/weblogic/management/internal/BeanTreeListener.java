// Stand-in for the host application server: a listener on one tree of beans of the stand-in domain
// (for example the pending configuration), told about every change made through the beans.
package weblogic.management.internal;

public interface BeanTreeListener {
  /** Called before the change; throwing a RuntimeException vetoes it (the caller gets the exception). */
  default void beforeChange(BeanChange change) {
  }

  /** Called once the change is made. */
  default void afterChange(BeanChange change) {
  }
}
