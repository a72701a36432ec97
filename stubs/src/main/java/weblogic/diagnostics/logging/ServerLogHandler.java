// Stand-in for the host application server: the bridge from java.util.logging into a server's log, so the
// records logged in this process become records of the server log accessor.
package weblogic.diagnostics.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.function.Supplier;
import java.util.logging.ErrorManager;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import weblogic.diagnostics.accessor.DiagnosticDataStore;

/**
 * Appends every published LogRecord to a log store: TIMESTAMP = the record's time, SEVERITY = the level as a
 * severity word (see {@link #severityOf(Level)}), SUBSYSTEM = the logger name, MSGID = the message key when
 * the record is localized through a resource bundle (else null), MESSAGE = the formatted message plus the
 * stack trace of a thrown exception, THREAD = the logging thread's name, USERID from the optional supplier.
 * SERVERNAME and MACHINE come from the store's default values. The handler's level is ALL.
 */
public class ServerLogHandler extends Handler {

  private final DiagnosticDataStore store;
  private final Formatter messageFormatter = new SimpleFormatter();
  private volatile Supplier<String> userIdSupplier;

  public ServerLogHandler(DiagnosticDataStore store) {
    if (store == null) {
      throw new IllegalArgumentException("store is required");
    }
    this.store = store;
    setLevel(Level.ALL);
  }

  /** Supplies the USERID of a record (e.g. the user of the current request); null: none. */
  public void setUserIdSupplier(Supplier<String> userIdSupplier) {
    this.userIdSupplier = userIdSupplier;
  }

  @Override
  public void publish(LogRecord record) {
    if (record == null || !isLoggable(record)) {
      return;
    }
    try {
      String message = messageFormatter.formatMessage(record);
      Throwable thrown = record.getThrown();
      if (thrown != null) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        thrown.printStackTrace(pw);
        pw.flush();
        message = (message == null || message.isEmpty() ? "" : message + "\n") + sw.toString().trim();
      }
      String msgId = record.getResourceBundle() != null || record.getResourceBundleName() != null
          ? record.getMessage() : null;
      Thread current = Thread.currentThread();
      String thread = current.getId() == record.getThreadID()
          ? current.getName() : "Thread-" + record.getThreadID();
      String subsystem = record.getLoggerName() == null ? "" : record.getLoggerName();
      store.appendLogRecord(record.getMillis(), severityOf(record.getLevel()), subsystem, msgId, message,
          thread, get(userIdSupplier));
    } catch (RuntimeException e) {
      reportError("Could not add a record to " + store.getName(), e, ErrorManager.WRITE_FAILURE);
    }
  }

  private static String get(Supplier<String> s) {
    if (s == null) {
      return null;
    }
    try {
      return s.get();
    } catch (RuntimeException e) {
      return null;
    }
  }

  /**
   * The severity word of a level: above SEVERE "Critical", SEVERE "Error", WARNING "Warning", INFO "Info",
   * CONFIG and FINE "Debug", below that "Trace".
   */
  public static String severityOf(Level level) {
    int v = level == null ? Level.INFO.intValue() : level.intValue();
    if (v > Level.SEVERE.intValue()) {
      return "Critical";
    }
    if (v >= Level.SEVERE.intValue()) {
      return "Error";
    }
    if (v >= Level.WARNING.intValue()) {
      return "Warning";
    }
    if (v >= Level.INFO.intValue()) {
      return "Info";
    }
    if (v >= Level.FINE.intValue()) {
      return "Debug";
    }
    return "Trace";
  }

  @Override
  public void flush() {
  }

  @Override
  public void close() {
  }
}
