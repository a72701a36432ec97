// Stand-in for the host application server: one change to a bean of the stand-in domain, as seen by
// BeanTreeListeners (an attribute set, a child created or a child destroyed).
package weblogic.management.internal;

public final class BeanChange {
  public enum Kind {
    /** An attribute (value or reference) was set on getNode(). */
    SET,
    /** A child named getChildName() is created in collection getProperty() of getNode(). */
    CREATE,
    /** Child getChild() is removed from collection getProperty() of getNode(). */
    DESTROY
  }

  private final Kind kind;
  private final BeanNode node;
  private final String property;
  private final String childName;
  private final BeanNode child;
  private final Object oldValue;
  private final Object newValue;

  BeanChange(Kind kind, BeanNode node, String property, String childName, BeanNode child, Object oldValue,
      Object newValue) {
    this.kind = kind;
    this.node = node;
    this.property = property;
    this.childName = childName;
    this.child = child;
    this.oldValue = oldValue;
    this.newValue = newValue;
  }

  public Kind getKind() {
    return kind;
  }

  /** The bean that changed: the one whose attribute is set, or the parent of a created/destroyed child. */
  public BeanNode getNode() {
    return node;
  }

  /** The attribute (SET) or the collection (CREATE, DESTROY), as the getter suffix, e.g. "ListenPort". */
  public String getProperty() {
    return property;
  }

  public String getChildName() {
    return childName;
  }

  /** The created child (in afterChange only) or the destroyed child. */
  public BeanNode getChild() {
    return child;
  }

  public Object getOldValue() {
    return oldValue;
  }

  public Object getNewValue() {
    return newValue;
  }

  @Override
  public String toString() {
    return kind + " " + node.getObjectName() + " " + property + (childName != null ? " " + childName : "");
  }
}
