// Stand-in for the outside library org.glassfish.admin.rest: per-class debug logging over java.util.logging.
package org.glassfish.admin.rest.debug;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Debug output of one class, written at level FINE to the java.util.logging logger named after the
 * class. It is enabled by setting that logger (or one of its parent packages) to FINE.
 */
public final class DebugLogger {

  private static final ConcurrentMap<String, DebugLogger> LOGGERS =
      new ConcurrentHashMap<String, DebugLogger>();

  private static final DateTimeFormatter DATE_FORMAT =
      DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

  private final Logger logger;

  private DebugLogger(String name) {
    this.logger = Logger.getLogger(name);
  }

  public static DebugLogger getDebugLogger(Class<?> c) {
    return LOGGERS.computeIfAbsent(c.getName(), DebugLogger::new);
  }

  public boolean isDebugEnabled() {
    return logger.isLoggable(Level.FINE);
  }

  public void debug(String msg) {
    logger.log(Level.FINE, msg);
  }

  public void debug(String msg, Throwable t) {
    logger.log(Level.FINE, msg, t);
  }

  /** The time in ISO-8601 form with milliseconds and offset, e.g. 2024-05-01T10:15:30.123+02:00. */
  public static String formatDate(long millis) {
    return DATE_FORMAT.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
  }
}
