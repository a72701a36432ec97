// Stand-in for the host application server: the harvester of one diagnostic module deployed on a server.
// While started it samples, at the module's sample period, the attributes its descriptor names on the
// server's runtime beans (and on platform MBeans named by an ObjectName) and appends them to the server's
// harvested-data archive; the samples of one cycle share one timestamp.
package weblogic.diagnostics.harvester;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import weblogic.diagnostics.accessor.DiagnosticDataStore;
import weblogic.management.internal.BeanNode;
import weblogic.management.internal.BeanType;

public final class Harvester {
  private static final Logger LOG = Logger.getLogger(Harvester.class.getName());

  private static final ScheduledThreadPoolExecutor TIMER = new ScheduledThreadPoolExecutor(1, r -> {
    Thread t = new Thread(r, "Harvester");
    t.setDaemon(true);
    return t;
  });

  static {
    TIMER.setRemoveOnCancelPolicy(true);
  }

  private final String moduleName;
  private final HarvesterModule module;
  private final BeanNode control;
  private final BeanNode serverRuntime;
  private final DiagnosticDataStore archive;
  private ScheduledFuture<?> future;

  /**
   * @param control       the module's control bean; sampling ends once it is no longer in its tree
   * @param serverRuntime the runtime root whose beans are sampled
   */
  public Harvester(String moduleName, HarvesterModule module, BeanNode control, BeanNode serverRuntime,
      DiagnosticDataStore archive) {
    this.moduleName = moduleName;
    this.module = module;
    this.control = control;
    this.serverRuntime = serverRuntime;
    this.archive = archive;
  }

  /** Starts sampling (the first cycle at once) unless the module's harvester is off or its period is 0. */
  public synchronized void start() {
    if (future != null || !module.isEnabled() || module.getSamplePeriod() <= 0) {
      return;
    }
    future = TIMER.scheduleAtFixedRate(this::cycle, 0, module.getSamplePeriod(), TimeUnit.MILLISECONDS);
  }

  public synchronized void stop() {
    if (future != null) {
      future.cancel(false);
      future = null;
    }
  }

  private void cycle() {
    try {
      if (control.getTree().resolve(control.getPath()) != control) {
        stop();
        return;
      }
      sample(System.currentTimeMillis());
    } catch (RuntimeException e) {
      LOG.log(Level.WARNING, "Harvesting of diagnostic module " + moduleName + " failed", e);
    }
  }

  /**
   * Samples every harvested attribute once; the records get the given timestamp and are appended together,
   * so that readers see a cycle whole or not at all.
   */
  private void sample(long timestamp) {
    List<Object[]> samples = new ArrayList<>();
    for (HarvesterModule.HarvestedType t : module.getHarvestedTypes()) {
      if (t.isEnabled()) {
        if (t.isObjectName()) {
          samplePlatform(t, samples);
        } else {
          sampleBeans(t, samples);
        }
      }
    }
    synchronized (archive) {
      for (Object[] s : samples) {
        archive.appendHarvested(timestamp, (String) s[0], (String) s[1], (String) s[2], s[3], moduleName);
      }
    }
  }

  private void sampleBeans(HarvesterModule.HarvestedType t, List<Object[]> samples) {
    Class<?> beanInterface;
    try {
      beanInterface = Class.forName(t.getName(), false, Harvester.class.getClassLoader());
    } catch (ClassNotFoundException e) {
      return; // a type this server has no beans of
    }
    List<BeanNode> instances = new ArrayList<>();
    serverRuntime.forEachNode(n -> {
      if (n.getType().is(beanInterface)) {
        instances.add(n);
      }
    });
    for (BeanNode bean : instances) {
      ObjectName on = bean.getObjectName();
      if (!t.matchesInstance(on)) {
        continue;
      }
      String name = withoutLocation(on);
      for (String attribute : t.getAttributes().isEmpty() ? valueAttributes(bean) : t.getAttributes()) {
        Object value = read(bean.getProxy(), attribute);
        if (value != null) {
          samples.add(new Object[] {t.getName(), name, attribute, value});
        }
      }
    }
  }

  private void samplePlatform(HarvesterModule.HarvestedType t, List<Object[]> samples) {
    MBeanServer platform = ManagementFactory.getPlatformMBeanServer();
    for (ObjectName on : platform.queryNames(t.getObjectName(), null)) {
      if (!t.matchesInstance(on)) {
        continue;
      }
      List<String> attributes = t.getAttributes();
      if (attributes.isEmpty()) {
        attributes = new ArrayList<>();
        try {
          for (MBeanAttributeInfo a : platform.getMBeanInfo(on).getAttributes()) {
            if (a.isReadable()) {
              attributes.add(a.getName());
            }
          }
        } catch (Exception e) {
          continue; // unregistered meanwhile
        }
      }
      for (String attribute : attributes) {
        int dot = attribute.indexOf('.');
        Object value;
        try {
          value = platform.getAttribute(on, dot < 0 ? attribute : attribute.substring(0, dot));
          if (dot >= 0) {
            value = HarvesterModule.readAttribute(value, attribute.substring(dot + 1));
          }
        } catch (Exception e) {
          continue; // no such attribute, or not readable now
        }
        value = simple(value);
        if (value != null) {
          samples.add(new Object[] {t.getName(), on.getCanonicalName(), attribute, value});
        }
      }
    }
  }

  /** The attribute's value, or null when the bean has no such attribute or cannot give it now. */
  private Object read(Object bean, String attribute) {
    try {
      return simple(HarvesterModule.readAttribute(bean, attribute));
    } catch (Exception e) {
      if (LOG.isLoggable(Level.FINE)) {
        LOG.log(Level.FINE, moduleName + ": cannot read " + attribute + " of " + bean, e);
      }
      return null;
    }
  }

  /** Strings, numbers and booleans as they are; beans and other values as text. */
  private static Object simple(Object value) {
    if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
      return value;
    }
    BeanNode n = BeanNode.of(value);
    return n != null ? withoutLocation(n.getObjectName()) : String.valueOf(value);
  }

  /** The plain-valued attributes of a bean (when its harvested type names none). */
  private static List<String> valueAttributes(BeanNode bean) {
    List<String> names = new ArrayList<>();
    for (BeanType.Property p : bean.getType().getProperties().values()) {
      Class<?> c = p.getValueType();
      if (p.getKind() == BeanType.Kind.VALUE && (c.isPrimitive() || c == String.class
          || Number.class.isAssignableFrom(c) || c == Boolean.class)) {
        names.add(p.getName());
      }
    }
    return names;
  }

  /** The ObjectName text as archives record it: without the Location key. */
  private static String withoutLocation(ObjectName on) {
    return HarvesterModule.withoutLocation(on).getCanonicalName();
  }
}
