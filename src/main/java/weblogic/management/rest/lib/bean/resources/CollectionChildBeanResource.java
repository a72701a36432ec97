/*
 * A bean item that is a member of a contained collection. Its creator must call setCollection with
 * the collection type and the owner bean before DELETE is used. DELETE is supported only in the
 * editable tree for a deletable collection. It checks set access, calls the collection's destroyer
 * on the owner with the member as argument, audits the outcome, and answers 400 with the failure
 * or 200 with a deleted message.
 */
package weblogic.management.rest.lib.bean.resources;

import javax.ws.rs.core.Response;

import weblogic.management.rest.lib.bean.utils.AtzUtils;
import weblogic.management.rest.lib.bean.utils.BeanUtils;
import weblogic.management.rest.lib.bean.utils.ConfigAuditUtils;
import weblogic.management.rest.lib.bean.utils.ContainedBeansType;
import weblogic.management.rest.lib.bean.utils.InvocationContext;
import weblogic.management.rest.lib.bean.utils.InvokeUtils;
import weblogic.management.rest.lib.bean.utils.TreeUtils;

/**
 * A member of a contained collection (e.g. edit/servers/ms1). In the edit tree, DELETE destroys it
 * through the owner's destroyX method.
 */
public class CollectionChildBeanResource extends BeanItemResource {

  private ContainedBeansType collection;
  private Object owner;

  public CollectionChildBeanResource() {
  }

  void setCollection(ContainedBeansType collection, Object owner) {
    this.collection = collection;
    this.owner = owner;
  }

  /** The collection this bean belongs to. */
  protected ContainedBeansType getCollection() {
    return collection;
  }

  @Override
  protected boolean supportsDelete() throws Exception {
    return TreeUtils.isEditableTree(invocationContext()) && collection != null && collection.isDeletable();
  }

  @Override
  protected Response _delete() throws Exception {
    InvocationContext ic = invocationContext();
    AtzUtils.checkSetAccess(ic);
    // The name is read before the destroy call so the success message can still use it afterwards.
    String name = BeanUtils.getBeanName(ic.bean());
    try {
      // The destroyer is a method of the owner, so it is invoked with a context cloned onto the
      // owner bean, and the member is passed as its argument.
      InvokeUtils.invoke(ic.clone(owner), collection.getDestroyer(), new Object[] { ic.bean() });
      ConfigAuditUtils.auditModify(ic, "delete", null);
    } catch (Exception e) {
      // A failed destroy is audited with its exception before the bad-request reply.
      ConfigAuditUtils.auditModify(ic, "delete", e);
      return badRequest(responseBody().addFailure(e));
    }
    return ok(responseBody().addSuccess(formatter().msgDeleted(name)));
  }
}
