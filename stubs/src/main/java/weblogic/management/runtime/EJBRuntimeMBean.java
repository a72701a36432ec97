// Stand-in for the host application server: EJBRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface EJBRuntimeMBean extends RuntimeMBean {
  String getEJBName();

  EJBTransactionRuntimeMBean getTransactionRuntime();
}
