// Stand-in for the host application server: the java.lang:type=OperatingSystem,Location=<server> bean of
// the domain runtime MBean server. Every server of the stand-in runs in this JVM, so it reads the
// platform OperatingSystem MXBean (ProcessCpuLoad, TotalPhysicalMemorySize, FreePhysicalMemorySize ...).
package weblogic.management.internal.jmx;

import java.lang.management.ManagementFactory;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

final class OperatingSystemMBean implements DynamicMBean {
  static final OperatingSystemMBean INSTANCE = new OperatingSystemMBean();

  private final ObjectName platformName;

  private OperatingSystemMBean() {
    try {
      platformName = new ObjectName(ManagementFactory.OPERATING_SYSTEM_MXBEAN_NAME);
    } catch (javax.management.MalformedObjectNameException e) {
      throw new IllegalStateException(e);
    }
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
    try {
      return platform().getAttributes(platformName, attributes);
    } catch (InstanceNotFoundException | ReflectionException e) {
      return new AttributeList();
    }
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
