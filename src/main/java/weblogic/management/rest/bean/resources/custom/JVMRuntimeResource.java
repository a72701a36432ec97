/*
 * Adds processCpuLoad, read from the platform operating system MXBean, to the JVM runtime bean
 * response built by the base resource. The property is added only for the com.sun.management bean,
 * and the entity is then trimmed with the properties filter built from the request and its query,
 * so the new field follows the requested field selection.
 */
package weblogic.management.rest.bean.resources.custom;

import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestJsonResponseBody;

import weblogic.management.rest.lib.bean.resources.SingletonChildBeanResource;
import weblogic.management.rest.lib.bean.utils.QueryUtils;

public class JVMRuntimeResource extends SingletonChildBeanResource
{
   @Override
   public RestJsonResponseBody getRB() throws Exception
   {
      RestJsonResponseBody rb = super.getRB();
      // the process CPU load is only available from the com.sun.management bean
      Object bean = ManagementFactory.getOperatingSystemMXBean();
      if (bean instanceof OperatingSystemMXBean)
      {
         OperatingSystemMXBean osBean = (OperatingSystemMXBean) bean;
         JSONObject item = rb.getEntity();
         item.put("processCpuLoad", osBean.getProcessCpuLoad());
         QueryUtils.getPropertiesFilter(getRequest(), invocationContext().query()).newScope().trim(item);
      }
      return rb;
   }
}
