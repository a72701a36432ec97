// Stand-in for the host application server: MBeanProxy, the invocation handler class behind the
// in-process bean proxies. The project asks it for the ObjectName of a proxied bean; the stand-in's
// generic bean handler (BeanHandler) extends it.
package weblogic.management.internal;

import java.lang.reflect.InvocationHandler;

import javax.management.ObjectName;

public abstract class MBeanProxy implements InvocationHandler {
  /** The JMX name of the bean behind the proxy. */
  public abstract ObjectName getObjectName();
}
