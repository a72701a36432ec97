package weblogic.management.rest.lib.bean.resources;

import java.util.Iterator;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestJsonResponseBody;
import org.glassfish.admin.rest.utils.JsonFilter;

import weblogic.management.rest.lib.bean.utils.AsyncJobHelper;
import weblogic.management.rest.lib.bean.utils.BeanUtils;
import weblogic.management.rest.lib.bean.utils.InvocationContext;

/**
 * A job bean in a collection (e.g. a deployment progress object), shown in the asynchronous job
 * form: its JSON gets "progress" and "completed", and a failed job's failures as messages.
 */
public abstract class AbstractJobCollectionChildBeanResource extends CollectionChildBeanResource {

  protected AbstractJobCollectionChildBeanResource() {
  }

  /** A new helper for each request. */
  protected abstract AsyncJobHelper createAsyncJobHelper() throws Exception;

  @Override
  public RestJsonResponseBody getRB() throws Exception {
    RestJsonResponseBody rb = super.getRB();
    // With no body or no entity there is nothing to put in job form, so the answer passes through
    // unchanged.
    if (rb == null || rb.getEntity() == null) {
      return rb;
    }
    // The job form is computed from all of the job's properties, then filtered like the rest.
    InvocationContext ic = invocationContext();
    // Read unfiltered so that standardize sees properties the client's fields query leaves out.
    JSONObject job = BeanUtils.getBeanJson(ic, new JsonFilter().newScope());
    createAsyncJobHelper().standardize(ic, job, rb);
    JsonFilter.Scope scope = getPropertiesFilter(ic.query()).newScope();
    JSONObject entity = rb.getEntity();
    for (Iterator<?> i = job.keys(); i.hasNext();) {
      String key = (String) i.next();
      // Only keys the fields query allows are copied; a copied key replaces the entity's value of
      // the same name.
      if (scope.include(key)) {
        entity.put(key, job.opt(key));
      }
    }
    return rb;
  }
}
