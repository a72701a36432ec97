// Stand-in for the host application server: the diagnostics of a server's runtime (its WLDFRuntime).
//  - WLDFAccessRuntime: the server's data accessors, ServerLog and HarvestedDataArchive, each a
//    WLDFDataAccessRuntime over an in-memory store. This process's server log receives every record
//    logged through java.util.logging here (the application's own records and the stand-in's events).
//  - WLDFControlRuntime: diagnostic modules deployed from descriptor text (createSystemResourceControl);
//    while a module's control is enabled its harvester samples the server's runtime beans at the
//    module's sample period into the HarvestedDataArchive; destroying the control ends it.
//  - WLDFImageRuntime: captureImage writes a diagnostic image (a zip of the server's state, its threads
//    and its server log) to the server's ServerDiagnosticConfig.imageDir; no further capture is accepted
//    for lockoutMinutes (default imageTimeout). The images found in that directory are the captured ones.
package weblogic.management.internal.domain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.lang.management.ThreadInfo;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import weblogic.diagnostics.accessor.DiagnosticDataStore;
import weblogic.diagnostics.harvester.Harvester;
import weblogic.diagnostics.harvester.HarvesterModule;
import weblogic.diagnostics.logging.ServerLogHandler;
import weblogic.management.ManagementException;
import weblogic.management.WebLogicMBean;
import weblogic.management.configuration.ServerMBean;
import weblogic.management.configuration.WLDFServerDiagnosticMBean;
import weblogic.management.internal.BeanBehavior;
import weblogic.management.internal.BeanBehaviors;
import weblogic.management.internal.BeanNode;
import weblogic.management.runtime.ServerRuntimeMBean;
import weblogic.management.runtime.WLDFAccessRuntimeMBean;
import weblogic.management.runtime.WLDFControlRuntimeMBean;
import weblogic.management.runtime.WLDFDataAccessRuntimeMBean;
import weblogic.management.runtime.WLDFPartitionImageRuntimeMBean;
import weblogic.management.runtime.WLDFSystemResourceControlRuntimeMBean;
import weblogic.security.internal.CurrentUser;

final class DiagnosticsBehaviors {
  private static final Logger LOG = Logger.getLogger(DiagnosticsBehaviors.class.getName());

  private static final String DATA_ACCESS_RUNTIMES = "WLDFDataAccessRuntimes";
  private static final String CONTROLS = "SystemResourceControls";
  private static final String IMAGE_TASKS = "WLDFImageCreationTaskRuntimes";

  private static final String STORE = "wldf.store";
  private static final String HARVESTER = "wldf.harvester";
  private static final String LOCKOUT_UNTIL = "wldf.image.lockoutUntil";

  /** Image capture tasks kept per server; older ones are dropped. */
  private static final int MAX_IMAGE_TASKS = 10;

  private static final String IMAGE_SUFFIX = ".zip";

  private static ServerLogHandler serverLogHandler;

  private DiagnosticsBehaviors() {
  }

  static void register() {
    BeanBehaviors.register(WLDFAccessRuntimeMBean.class, new BeanBehavior() {
      @Override
      public void init(BeanNode node) {
        String server = serverRuntime(node).getName();
        DiagnosticDataStore log = new DiagnosticDataStore(null, DiagnosticDataStore.Kind.SERVER_LOG);
        log.setDefaultValue("SERVERNAME", server);
        log.setDefaultValue("MACHINE", StandInDomain.hostName());
        DiagnosticDataStore archive = new DiagnosticDataStore(null, DiagnosticDataStore.Kind.HARVESTED_DATA);
        archive.setDefaultValue("SERVER", server);
        for (DiagnosticDataStore store : Arrays.asList(log, archive)) {
          node.addChild(DATA_ACCESS_RUNTIMES, store.getName()).attachments().put(STORE, store);
        }
        node.compute("AvailableDiagnosticDataAccessorNames", n -> {
          List<String> names = new ArrayList<>();
          for (BeanNode accessor : n.getChildren(DATA_ACCESS_RUNTIMES)) {
            names.add(accessor.getName());
          }
          return names.toArray(new String[0]);
        });
        // this process's own server: its runtime tree's root
        if (serverRuntime(node).getParent() == null) {
          // Only the root server's log store gets the process-wide logging handler, so the server
          // logs of the other servers in the tree receive none of this process's records, unlike
          // WebLogic, where each server writes its own log.
          installServerLog(log);
        }
      }
    });

    BeanBehaviors.register(WLDFDataAccessRuntimeMBean.class, new BeanBehavior() {
      @Override
      public Object invoke(BeanNode node, Method method, Object[] args) throws Throwable {
        DiagnosticDataStore store = (DiagnosticDataStore) node.attachments().get(STORE);
        if (store == null) {
          return PASS;
        }
        switch (method.getName()) {
          case "getColumns":
            return store.getColumns();
          case "retrieveDataRecords":
            if (args.length == 2) {
              return store.retrieveDataRecords((Long) args[0], (String) args[1]);
            }
            if (args.length == 3) {
              return store.retrieveDataRecords((Long) args[0], (Long) args[1], (String) args[2]);
            }
            return store.retrieveDataRecords((Long) args[0], (Long) args[1], (Long) args[2], (String) args[3]);
          case "streamDiagnosticData":
            store.streamDiagnosticData((OutputStream) args[0], (Long) args[1], (Long) args[2], (String) args[3],
                (String) args[4], (Long) args[5]);
            return null;
          case "streamDiagnosticDataFromRecord":
            store.streamDiagnosticDataFromRecord((OutputStream) args[0], (Long) args[1], (Long) args[2],
                (String) args[3], (String) args[4], (Long) args[5]);
            return null;
          default:
            return PASS;
        }
      }
    });

    BeanBehaviors.register(WLDFControlRuntimeMBean.class, new BeanBehavior() {
      @Override
      public Object invoke(BeanNode node, Method method, Object[] args) {
        if (method.getName().equals("destroySystemResourceControl") && args.length == 1 && args[0] != null) {
          BeanNode control = BeanNode.of(args[0]);
          if (control == null || control.getParent() != node) {
            control = node.lookupChild(CONTROLS, ((WebLogicMBean) args[0]).getName());
          }
          if (control != null) {
            Harvester harvester = (Harvester) control.attachments().get(HARVESTER);
            if (harvester != null) {
              harvester.stop();
            }
            LOG.info("Diagnostic module " + control.getName() + " is undeployed from server "
                + serverRuntime(node).getName() + ".");
          }
        }
        return PASS; // the generic destroyX removes it
      }
    });

    BeanBehaviors.register(WLDFSystemResourceControlRuntimeMBean.class, new BeanBehavior() {
      // createSystemResourceControl(name, descriptor)
      @Override
      public void created(BeanNode node, Object[] args) {
        HarvesterModule module = HarvesterModule.parse(args.length > 1 ? (String) args[1] : null);
        BeanNode serverRuntime = serverRuntime(node);
        BeanNode archiveNode = serverRuntime.getChild("WLDFRuntime").getChild("WLDFAccessRuntime")
            .lookupChild(DATA_ACCESS_RUNTIMES, DiagnosticDataStore.Kind.HARVESTED_DATA.getDefaultName());
        DiagnosticDataStore archive = (DiagnosticDataStore) archiveNode.attachments().get(STORE);
        archive.setDefaultValue("DOMAIN", StandInDomain.get().getDomainName());
        node.put("Enabled", Boolean.FALSE);
        node.attachments().put(HARVESTER, new Harvester(node.getName(), module, node, serverRuntime, archive));
        LOG.info("Diagnostic module " + node.getName() + " is deployed on server " + serverRuntime.getName()
            + " (harvester " + (module.isEnabled() ? "sample period " + module.getSamplePeriod() + " ms" : "off")
            + ").");
      }

      @Override
      public Object invoke(BeanNode node, Method method, Object[] args) {
        if (method.getName().equals("setEnabled") && args.length == 1) {
          boolean enabled = Boolean.TRUE.equals(args[0]);
          node.set("Enabled", enabled);
          Harvester harvester = (Harvester) node.attachments().get(HARVESTER);
          if (harvester != null) {
            if (enabled) {
              harvester.start();
            } else {
              harvester.stop();
            }
          }
          return null;
        }
        return PASS;
      }
    });

    BeanBehaviors.register(WLDFPartitionImageRuntimeMBean.class, new BeanBehavior() {
      @Override
      public void init(BeanNode node) {
        node.compute("AvailableCapturedImages", n -> {
          List<String> names = new ArrayList<>();
          File[] files = imageDirectory(serverRuntime(n).getName()).listFiles();
          if (files != null) {
            for (File f : files) {
              if (f.isFile() && f.getName().endsWith(IMAGE_SUFFIX)) {
                names.add(f.getName());
              }
            }
          }
          names.sort(null);
          return names.toArray(new String[0]);
        });
      }

      @Override
      public Object invoke(BeanNode node, Method method, Object[] args) throws Throwable {
        if (method.getName().equals("captureImage")) {
          return captureImage(node, args.length == 1 ? (Integer) args[0] : null);
        }
        if (method.getName().equals("findImageFile") && args.length == 1) {
          String name = (String) args[0];
          if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\") || name.equals("..")) {
            return null;
          }
          File f = new File(imageDirectory(serverRuntime(node).getName()), name);
          return f.isFile() ? f : null;
        }
        return PASS;
      }
    });
  }

  /** The ServerRuntime a diagnostics bean belongs to. */
  private static BeanNode serverRuntime(BeanNode node) {
    BeanNode n = node;
    while (n != null && !n.getType().is(ServerRuntimeMBean.class)) {
      n = n.getParent();
    }
    if (n == null) {
      throw new IllegalStateException(node.getObjectName() + " is not part of a server's runtime");
    }
    return n;
  }

  /** Sends the records logged in this process to the server log (once per process). */
  private static synchronized void installServerLog(DiagnosticDataStore log) {
    if (serverLogHandler != null) {
      return;
    }
    ServerLogHandler handler = new ServerLogHandler(log);
    handler.setUserIdSupplier(CurrentUser::getOrNull);
    Logger.getLogger("").addHandler(handler);
    serverLogHandler = handler;
  }

  // ---------------------------------------------------------------- images

  private static File imageDirectory(String serverName) {
    String sub = "logs" + File.separator + "diagnostic_images";
    ServerMBean server = StandInDomain.get().getDomain().lookupServer(serverName);
    WLDFServerDiagnosticMBean config = server == null ? null : server.getServerDiagnosticConfig();
    String dir = config == null ? null : config.getImageDir();
    if (dir == null || dir.trim().isEmpty()) {
      return new File(ConfigBehaviors.serverDirectory(serverName, sub));
    }
    File f = new File(dir.trim());
    return f.isAbsolute() ? f : new File(ConfigBehaviors.serverDirectory(serverName, dir.trim()));
  }

  private static Object captureImage(BeanNode imageRuntime, Integer lockoutMinutes) throws IOException {
    String server = serverRuntime(imageRuntime).getName();
    int lockout;
    if (lockoutMinutes != null) {
      lockout = lockoutMinutes;
    } else {
      ServerMBean config = StandInDomain.get().getDomain().lookupServer(server);
      lockout = config == null ? 0 : config.getServerDiagnosticConfig().getImageTimeout();
    }
    if (lockout < 0) {
      throw new IllegalArgumentException("lockoutMinutes must not be negative: " + lockout);
    }
    File file;
    long begin;
    synchronized (imageRuntime) {
      begin = System.currentTimeMillis();
      Long until = (Long) imageRuntime.attachments().get(LOCKOUT_UNTIL);
      if (until != null && begin < until) {
        throw new IllegalStateException("A diagnostic image of server " + server
            + " was captured recently; the next one can be captured after " + new Date(until) + ".");
      }
      File dir = imageDirectory(server);
      if (!dir.isDirectory() && !dir.mkdirs()) {
        throw new IOException("Cannot create the diagnostic image directory " + dir);
      }
      String base = "diagnostic_image_" + server + "_" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date(begin));
      file = new File(dir, base + IMAGE_SUFFIX);
      for (int i = 1; file.exists(); i++) {
        file = new File(dir, base + "_" + i + IMAGE_SUFFIX);
      }
      try {
        writeImage(file, imageRuntime, server, begin, lockout);
      } catch (IOException | RuntimeException e) {
        file.delete();
        throw e;
      }
      imageRuntime.attachments().put(LOCKOUT_UNTIL, begin + lockout * 60000L);
    }
    long end = System.currentTimeMillis();
    BeanNode task = imageRuntime.addChild(IMAGE_TASKS, file.getName());
    task.put("ImageFileName", file.getName());
    task.put("Description", "Capture of diagnostic image " + file.getName() + " of server " + server);
    task.put("Status", "TASK COMPLETED");
    task.put("Running", Boolean.FALSE);
    task.put("BeginTime", begin);
    task.put("EndTime", end);
    List<BeanNode> tasks = imageRuntime.getChildren(IMAGE_TASKS);
    for (int i = 0; i < tasks.size() - MAX_IMAGE_TASKS; i++) {
      imageRuntime.remove(tasks.get(i));
    }
    LOG.info("Diagnostic image " + file.getName() + " of server " + server + " is captured ("
        + file.length() + " bytes).");
    return task.getProxy();
  }

  /** A zip of the server's state: a summary, a dump of its threads and its server log. */
  private static void writeImage(File file, BeanNode imageRuntime, String server, long time, int lockout)
      throws IOException {
    // The zip holds only three entries (a summary, a thread dump and the server log), unlike a
    // WebLogic diagnostic image, which also carries an image file for each of the server's
    // subsystems.
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
      // The heap figures, uptime and thread dump here always come from this process's JVM, even
      // when the image runtime belongs to another server in the tree, whereas in WebLogic each
      // server captures its own JVM's state.
      MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
      StringBuilder summary = new StringBuilder()
          .append("Server: ").append(server).append('\n')
          .append("Domain: ").append(StandInDomain.get().getDomainName()).append('\n')
          .append("Captured: ").append(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(new Date(time)))
          .append('\n')
          .append("Captured by: ").append(CurrentUser.get()).append('\n')
          .append("Lockout minutes: ").append(lockout).append('\n')
          .append("Machine: ").append(StandInDomain.hostName()).append('\n')
          .append("Java: ").append(System.getProperty("java.version")).append(' ')
          .append(System.getProperty("java.vendor")).append('\n')
          .append("Uptime (ms): ").append(ManagementFactory.getRuntimeMXBean().getUptime()).append('\n')
          .append("Heap used/committed/max (bytes): ").append(heap.getUsed()).append('/')
          .append(heap.getCommitted()).append('/').append(heap.getMax()).append('\n')
          .append("Threads: ").append(ManagementFactory.getThreadMXBean().getThreadCount()).append('\n')
          .append("Processors: ").append(Runtime.getRuntime().availableProcessors()).append('\n');
      entry(zip, "image.summary", summary.toString());

      StringBuilder threads = new StringBuilder();
      for (ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads(false, false)) {
        threads.append(info);
      }
      entry(zip, "threads.txt", threads.toString());

      BeanNode log = imageRuntime.getParent().getChild("WLDFAccessRuntime")
          .lookupChild(DATA_ACCESS_RUNTIMES, DiagnosticDataStore.Kind.SERVER_LOG.getDefaultName());
      zip.putNextEntry(new ZipEntry("ServerLog.txt"));
      try {
        ((DiagnosticDataStore) log.attachments().get(STORE)).streamDiagnosticData(zip, 0, Long.MAX_VALUE, null,
            DiagnosticDataStore.FORMAT_TEXT, 0);
      } catch (ManagementException e) {
        throw new IOException(e.getMessage(), e);
      }
      zip.closeEntry();
    }
  }

  private static void entry(ZipOutputStream zip, String name, String text) throws IOException {
    zip.putNextEntry(new ZipEntry(name));
    zip.write(text.getBytes(StandardCharsets.UTF_8));
    zip.closeEntry();
  }
}
