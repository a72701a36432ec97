/*
 * Looks up the domain runtime service on the first call. Later calls skip the lookup once one call
 * has returned normally.
 */
package weblogic.management.rest.bean.utils.custom;

import javax.servlet.http.HttpServletRequest;

import weblogic.management.rest.utils.MBeanUtils;

public class JMXUtils
{
  private static boolean startedJMX = false;
  
  public static void startJMX(HttpServletRequest request) throws Exception
  {
    if (!startedJMX)
    {
      MBeanUtils.getDomainRuntimeService(request);
      startedJMX = true;
    }
  }

}
