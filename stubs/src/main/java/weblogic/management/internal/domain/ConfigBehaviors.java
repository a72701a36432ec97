// Stand-in for the host application server: the hand-written part of the stand-in domain's
// configuration beans: default values of new beans, and the derived views (domain targets and system
// resources, a cluster's servers) and the custom resource creator's extra arguments.
package weblogic.management.internal.domain;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import weblogic.descriptor.DescriptorBean;
import weblogic.management.configuration.ClusterMBean;
import weblogic.management.configuration.CustomResourceMBean;
import weblogic.management.configuration.DomainMBean;
import weblogic.management.configuration.RestfulManagementServicesMBean;
import weblogic.management.configuration.ServerMBean;
import weblogic.management.configuration.TargetMBean;
import weblogic.management.configuration.WLDFServerDiagnosticMBean;
import weblogic.management.internal.BeanBehavior;
import weblogic.management.internal.BeanBehaviors;
import weblogic.management.internal.BeanNode;
import weblogic.management.internal.BeanType;

final class ConfigBehaviors {
  /** The domain's collections that hold system resources. */
  static final String[] SYSTEM_RESOURCE_COLLECTIONS = {"JDBCSystemResources", "JMSSystemResources",
      "WLDFSystemResources", "CustomResources"};

  /** The domain's collections that hold targets. */
  static final String[] TARGET_COLLECTIONS = {"Servers", "Clusters"};

  private ConfigBehaviors() {
  }

  static void register() {
    BeanBehaviors.register(DomainMBean.class, new BeanBehavior() {
      @Override
      public void init(BeanNode node) {
        node.put("ProductionModeEnabled", Boolean.FALSE);
      }

      @Override
      public Object invoke(BeanNode node, Method method, Object[] args) {
        String name = method.getName();
        if (name.equals("getTargets") && args.length == 0) {
          List<Object> targets = new ArrayList<>();
          for (String property : TARGET_COLLECTIONS) {
            for (BeanNode n : node.getChildren(property)) {
              targets.add(n.getProxy());
            }
          }
          return targets.toArray(new TargetMBean[0]);
        }
        if (name.equals("lookupTarget") && args.length == 1) {
          return lookupIn(node, TARGET_COLLECTIONS, (String) args[0]);
        }
        if (name.equals("lookupSystemResource") && args.length == 1) {
          return lookupIn(node, SYSTEM_RESOURCE_COLLECTIONS, (String) args[0]);
        }
        return PASS;
      }
    });

    BeanBehaviors.register(ServerMBean.class, new BeanBehavior() {
      @Override
      public void init(BeanNode node) {
        node.put("ListenPort", 7001);
        node.put("ListenAddress", "");
        node.put("GracefulShutdownTimeout", 0);
        node.put("IgnoreSessionsDuringShutdown", Boolean.FALSE);
        node.put("DynamicallyCreated", Boolean.FALSE);
        node.put("UploadDirectoryName", serverDirectory(node.getName(), "upload"));
      }
    });

    BeanBehaviors.register(ClusterMBean.class, new BeanBehavior() {
      @Override
      public Object invoke(BeanNode node, Method method, Object[] args) {
        if (method.getName().equals("getServers") && args.length == 0) {
          // the servers whose Cluster reference is this cluster
          List<ServerMBean> servers = new ArrayList<>();
          BeanNode domain = node.getParent();
          if (domain != null) {
            for (BeanNode server : domain.getChildren("Servers")) {
              if (BeanNode.of(server.getStored("Cluster")) == node) {
                servers.add(server.as(ServerMBean.class));
              }
            }
          }
          return servers.toArray(new ServerMBean[0]);
        }
        return PASS;
      }
    });

    BeanBehaviors.register(WLDFServerDiagnosticMBean.class, new BeanBehavior() {
      @Override
      public void init(BeanNode node) {
        node.put("ImageTimeout", 1);
        BeanNode server = node.getParent();
        node.put("ImageDir", serverDirectory(server != null ? server.getName() : node.getName(),
            "logs" + File.separator + "diagnostic_images"));
      }
    });

    BeanBehaviors.register(RestfulManagementServicesMBean.class, new BeanBehavior() {
      @Override
      public void init(BeanNode node) {
        node.put("Enabled", Boolean.TRUE);
        node.put("DelegatedRequestConnectTimeoutMillis", 5000);
        node.put("DelegatedRequestReadTimeoutMillis", 30000);
        node.put("DelegatedRequestMaxWaitMillis", 30000);
        node.put("FannedOutRequestMaxWaitMillis", 30000);
        node.put("DelegatedRequestMinThreads", 4);
      }
    });

    BeanBehaviors.register(CustomResourceMBean.class, new BeanBehavior() {
      @Override
      public void created(BeanNode node, Object[] args) {
        String resourceClass = args.length > 1 ? (String) args[1] : null;
        String descriptorBeanClass = args.length > 2 ? (String) args[2] : null;
        node.put("ResourceClass", resourceClass);
        node.put("DescriptorBeanClass", descriptorBeanClass);
        Class<?> descriptorInterface = loadDescriptorInterface(descriptorBeanClass);
        if (descriptorInterface != null) {
          try {
            if (DescriptorBean.class.isAssignableFrom(descriptorInterface)) {
              node.putChild("CustomResource", node.getName(), descriptorInterface);
            } else {
              node.putChild("CustomResource", node.getName(), descriptorInterface, DescriptorBean.class);
            }
          } catch (IllegalArgumentException e) {
            // an interface a proxy cannot implement (e.g. not public): the plain descriptor bean stays
          }
        }
      }
    });
  }

  private static Object lookupIn(BeanNode node, String[] collections, String name) {
    for (String property : collections) {
      if (node.getType().getProperty(property) != null) {
        BeanNode n = node.lookupChild(property, name);
        if (n != null) {
          return n.getProxy();
        }
      }
    }
    return null;
  }

  private static Class<?> loadDescriptorInterface(String className) {
    if (className == null || className.trim().isEmpty()) {
      return null;
    }
    ClassLoader[] loaders = {Thread.currentThread().getContextClassLoader(), ConfigBehaviors.class.getClassLoader()};
    for (ClassLoader loader : loaders) {
      if (loader == null) {
        continue;
      }
      try {
        Class<?> c = Class.forName(className.trim(), false, loader);
        // only interfaces the proxy can implement alongside DescriptorBean
        if (c.isInterface() && isVisible(DescriptorBean.class, c.getClassLoader())) {
          BeanType.of(DescriptorBean.class.isAssignableFrom(c) ? new Class<?>[] {c}
              : new Class<?>[] {c, DescriptorBean.class});
          return c;
        }
        return null;
      } catch (ClassNotFoundException | LinkageError | IllegalArgumentException e) {
        // try the next loader; an unknown class keeps the plain descriptor bean
      }
    }
    return null;
  }

  private static boolean isVisible(Class<?> c, ClassLoader loader) {
    if (loader == null) {
      return false;
    }
    try {
      return Class.forName(c.getName(), false, loader) == c;
    } catch (ClassNotFoundException e) {
      return false;
    }
  }

  /** {@code <root>/servers/<server>/<sub>}, absolute. */
  static String serverDirectory(String serverName, String sub) {
    return new File(new File(new File(StandInDomain.rootDirectory(), "servers"), serverName), sub).getAbsolutePath();
  }
}
