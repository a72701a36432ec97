// Stand-in for the host application server: the java.lang:type=OperatingSystem,Location=<server> bean of
// the domain runtime MBean server. It reads this JVM's platform OperatingSystem MXBean (ProcessCpuLoad,
// TotalPhysicalMemorySize, FreePhysicalMemorySize ...). For another running server, ProcessCpuLoad comes
// from that server's own process: the processCpuLoad of the JVMRuntime in its REST tree
// (management.internal.RemoteBeanHandler); the other attributes, which that tree does not give (the
// machine's memory), are read here.
package weblogic.management.internal.jmx;

import java.lang.management.ManagementFactory;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.JMException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import weblogic.management.internal.RemoteBeanHandler;
import weblogic.management.internal.domain.StandInDomain;
import weblogic.management.runtime.ServerRuntimeMBean;

final class OperatingSystemMBean implements DynamicMBean {
  private static final OperatingSystemMBean INSTANCE = new OperatingSystemMBean(null);
  private static final String PROCESS_CPU_LOAD = "ProcessCpuLoad";

  private final ObjectName platformName;
  /** Another running server, whose own process gives its process figures; null for this server. */
  private final ServerRuntimeMBean server;

  private OperatingSystemMBean(ServerRuntimeMBean server) {
    this.server = server;
    try {
      platformName = new ObjectName(ManagementFactory.OPERATING_SYSTEM_MXBEAN_NAME);
    } catch (javax.management.MalformedObjectNameException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The bean of a running server. */
  static OperatingSystemMBean of(ServerRuntimeMBean server) {
    return server.getName().equals(StandInDomain.get().getServerName()) ? INSTANCE : new OperatingSystemMBean(server);
  }

  private static MBeanServer platform() {
    return ManagementFactory.getPlatformMBeanServer();
  }

  private static MBeanException missing(InstanceNotFoundException e) {
    return new MBeanException(e, "The platform has no OperatingSystem MXBean");
  }

  @Override
  public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException,
      ReflectionException {
    if (server != null && PROCESS_CPU_LOAD.equals(attribute)) {
      return RemoteBeanHandler.restValue(server.getJVMRuntime(), attribute, double.class);
    }
    // Every other attribute comes from this JVM's platform bean even for another server, process
    // figures such as ProcessCpuTime included, unlike the host server, whose bean with that
    // Location answers from that server's own JVM.
    try {
      return platform().getAttribute(platformName, attribute);
    } catch (InstanceNotFoundException e) {
      throw missing(e);
    }
  }

  @Override
  public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException,
      MBeanException, ReflectionException {
    try {
      platform().setAttribute(platformName, attribute);
    } catch (InstanceNotFoundException e) {
      throw missing(e);
    }
  }

  @Override
  public AttributeList getAttributes(String[] attributes) {
    AttributeList list = new AttributeList();
    for (String attribute : attributes) {
      try {
        list.add(new Attribute(attribute, getAttribute(attribute)));
      } catch (JMException | RuntimeException e) {
        // left out, as an MBean server leaves out what it cannot read
      }
    }
    return list;
  }

  @Override
  public AttributeList setAttributes(AttributeList attributes) {
    try {
      return platform().setAttributes(platformName, attributes);
    } catch (InstanceNotFoundException | ReflectionException e) {
      return new AttributeList();
    }
  }

  @Override
  public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException,
      ReflectionException {
    try {
      return platform().invoke(platformName, actionName, params, signature);
    } catch (InstanceNotFoundException e) {
      throw missing(e);
    }
  }

  @Override
  public MBeanInfo getMBeanInfo() {
    try {
      return platform().getMBeanInfo(platformName);
    } catch (InstanceNotFoundException | IntrospectionException | ReflectionException e) {
      throw new IllegalStateException("The platform OperatingSystem MXBean cannot be described", e);
    }
  }
}
