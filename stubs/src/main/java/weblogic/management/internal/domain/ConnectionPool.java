// Stand-in for the host application server: the connection pool behind one JDBCDataSourceRuntime of the
// stand-in domain. It opens real connections through java.sql.DriverManager with the data source's
// driver, URL, password and properties, keeps them idle or reserved, caches prepared statements per
// connection, and counts what happens to it; the runtime bean's state and figures are read from here.
//
//   start      Shutdown             -> Running, opens InitialCapacity connections
//   shutdown   Running, Suspended   -> Shutdown, closes every connection
//   suspend    Running              -> Suspended (reserving a connection fails)
//   resume     Suspended            -> Running
//   reset      Running              closes every connection and opens as many (at least InitialCapacity)
//   shrink     Running, Suspended   closes idle connections down to MinCapacity (reserved ones stay)
//   clear      Running, Suspended   closes the cached prepared statements of every connection
//   test       Running              reserves a connection, runs the test (TestTableName: a table name, or
//                                   "SQL " and a statement; none: Connection.isValid) and releases it
// A connection that cannot be opened when the pool starts or resets is counted and left out: the pool
// runs with fewer connections (the next reservation tries again and reports why it fails).
package weblogic.management.internal.domain;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

final class ConnectionPool {
  static final String RUNNING = "Running";
  static final String SUSPENDED = "Suspended";
  static final String SHUTDOWN = "Shutdown";

  private static final Logger LOG = Logger.getLogger(ConnectionPool.class.getName());

  /** What the pool is made from: the data source's descriptor as activated. */
  static final class Settings {
    final String driverName;
    final String url;
    final String password;
    final Properties properties;
    final int initialCapacity;
    final int minCapacity;
    final int maxCapacity;
    final int reserveTimeoutSeconds;
    final String testTableName;
    final String initSql;
    final int statementCacheSize;
    final boolean fixedStatementCache;

    Settings(String driverName, String url, String password, Properties properties, int initialCapacity,
        int minCapacity, int maxCapacity, int reserveTimeoutSeconds, String testTableName, String initSql,
        int statementCacheSize, boolean fixedStatementCache) {
      this.driverName = driverName;
      this.url = url;
      this.password = password;
      this.properties = properties;
      this.initialCapacity = Math.max(0, initialCapacity);
      this.maxCapacity = Math.max(1, Math.max(maxCapacity, this.initialCapacity));
      this.minCapacity = Math.max(0, Math.min(minCapacity, this.maxCapacity));
      this.reserveTimeoutSeconds = reserveTimeoutSeconds;
      this.testTableName = testTableName;
      this.initSql = initSql;
      this.statementCacheSize = Math.max(0, statementCacheSize);
      this.fixedStatementCache = fixedStatementCache;
    }

    @Override
    public boolean equals(Object o) {
      if (!(o instanceof Settings)) {
        return false;
      }
      Settings s = (Settings) o;
      return Objects.equals(driverName, s.driverName) && Objects.equals(url, s.url)
          && Objects.equals(password, s.password) && Objects.equals(properties, s.properties)
          && initialCapacity == s.initialCapacity && minCapacity == s.minCapacity && maxCapacity == s.maxCapacity
          && reserveTimeoutSeconds == s.reserveTimeoutSeconds && Objects.equals(testTableName, s.testTableName)
          && Objects.equals(initSql, s.initSql) && statementCacheSize == s.statementCacheSize
          && fixedStatementCache == s.fixedStatementCache;
    }

    @Override
    public int hashCode() {
      return Objects.hash(driverName, url, initialCapacity, maxCapacity);
    }
  }

  /** One physical connection and its prepared statements (least recently used first). */
  private static final class Pooled {
    final Connection connection;
    final LinkedHashMap<String, PreparedStatement> statements = new LinkedHashMap<>(16, 0.75f, true);

    Pooled(Connection connection) {
      this.connection = connection;
    }
  }

  private final String name;
  private final Settings settings;
  private String state = SHUTDOWN;
  private final Deque<Pooled> idle = new ArrayDeque<>();
  private final Set<Pooled> reserved = new LinkedHashSet<>();

  private long connectionsTotal;
  private long connectionMillisTotal;
  private int failuresToReconnect;
  private int leaked;
  private long reserveRequests;
  private long failedReserveRequests;
  private int activeHigh;
  private long activeSince;
  private long activeIntegral;
  private long activeMark;
  private int capacityHigh;
  private int availableHigh;
  private int unavailableHigh;
  private int waiting;
  private int waitingHigh;
  private long waitingTotal;
  private long waitingSuccess;
  private long waitingFailure;
  private int waitSecondsHigh;
  private long stmtAccess;
  private long stmtAdd;
  private long stmtDelete;
  private int stmtHit;
  private int stmtMiss;

  ConnectionPool(String name, Settings settings) {
    this.name = name;
    this.settings = settings;
  }

  Settings getSettings() {
    return settings;
  }

  // ---------------------------------------------------------------- operations

  synchronized boolean isOperationAllowed(String operation) {
    if (operation == null) {
      return false;
    }
    switch (operation) {
      case "Start":
        return state.equals(SHUTDOWN);
      case "Shutdown":
      case "Shrink":
      case "Clear":
        return !state.equals(SHUTDOWN);
      case "Suspend":
      case "Reset":
        return state.equals(RUNNING);
      case "Resume":
        return state.equals(SUSPENDED);
      default:
        return false;
    }
  }

  synchronized void start() {
    require("Start", "started");
    state = RUNNING;
    activeSince = System.currentTimeMillis();
    activeMark = activeSince;
    activeIntegral = 0;
    fill(settings.initialCapacity);
  }

  synchronized void shutdown() {
    require("Shutdown", "shut down");
    closeAll();
    state = SHUTDOWN;
    notifyAll();
  }

  synchronized void suspend() {
    require("Suspend", "suspended");
    state = SUSPENDED;
  }

  synchronized void resume() {
    require("Resume", "resumed");
    state = RUNNING;
    notifyAll();
  }

  synchronized void reset() {
    require("Reset", "reset");
    int count = Math.max(settings.initialCapacity, idle.size() + reserved.size());
    closeAll();
    fill(count);
  }

  synchronized void shrink() {
    require("Shrink", "shrunk");
    while (!idle.isEmpty() && idle.size() + reserved.size() > settings.minCapacity) {
      close(idle.pollLast());
    }
  }

  synchronized void clearStatementCache() {
    require("Clear", "cleared");
    for (Pooled p : all()) {
      stmtDelete += p.statements.size();
      closeStatements(p);
    }
  }

  /** Null when a connection of the pool passes the test, else why the test failed. */
  String testPool() {
    Pooled p;
    try {
      p = reserve();
    } catch (SQLException | RuntimeException e) {
      return message(e);
    }
    boolean ok = false;
    try {
      test(p);
      ok = true;
      return null;
    } catch (SQLException | RuntimeException e) {
      return message(e);
    } finally {
      release(p, ok);
    }
  }

  /** Closes every connection for good (the data source is removed or replaced). */
  synchronized void close() {
    closeAll();
    state = SHUTDOWN;
    notifyAll();
  }

  private void require(String operation, String done) {
    if (!isOperationAllowed(operation)) {
      throw new IllegalStateException("Data source " + name + " cannot be " + done + " in state " + state + ".");
    }
  }

  // ---------------------------------------------------------------- connections

  /** Opens connections up to count in all (failures are counted and logged). */
  private void fill(int count) {
    while (idle.size() + reserved.size() < count) {
      try {
        idle.addLast(open());
      } catch (SQLException | RuntimeException e) {
        LOG.log(Level.WARNING, "Data source " + name + ": a connection could not be opened: " + message(e));
        break;
      }
    }
    figures();
  }

  private Pooled open() throws SQLException {
    long begin = System.currentTimeMillis();
    try {
      Properties info = new Properties();
      info.putAll(settings.properties);
      if (settings.password != null) {
        info.setProperty("password", settings.password);
      }
      if (settings.driverName != null && !settings.driverName.trim().isEmpty()) {
        try {
          Class.forName(settings.driverName.trim(), true, ConnectionPool.class.getClassLoader());
        } catch (ClassNotFoundException e) {
          throw new SQLException("The driver class " + settings.driverName + " is not available.", e);
        }
      }
      if (settings.url == null || settings.url.trim().isEmpty()) {
        throw new SQLException("Data source " + name + " has no URL.");
      }
      Connection c = DriverManager.getConnection(settings.url.trim(), info);
      Pooled p = new Pooled(c);
      if (settings.initSql != null && settings.initSql.trim().toUpperCase().startsWith("SQL ")) {
        try (Statement s = c.createStatement()) {
          s.execute(settings.initSql.trim().substring(4));
        } catch (SQLException e) {
          quietly(c);
          throw e;
        }
      }
      connectionsTotal++;
      connectionMillisTotal += System.currentTimeMillis() - begin;
      return p;
    } catch (SQLException | RuntimeException e) {
      failuresToReconnect++;
      throw e;
    }
  }

  /**
   * A connection for a caller: an idle one, a new one below MaxCapacity, or (at MaxCapacity) the first
   * one released within ConnectionReserveTimeoutSeconds.
   */
  private synchronized Pooled reserve() throws SQLException {
    reserveRequests++;
    long waitStart = 0;
    try {
      while (true) {
        if (!state.equals(RUNNING)) {
          throw new SQLException("Data source " + name + " is " + state + ".");
        }
        Pooled p = !idle.isEmpty() ? idle.pollFirst() : reserved.size() < settings.maxCapacity ? open() : null;
        if (p != null) {
          if (waitStart != 0) {
            waitingSuccess++;
          }
          return take(p);
        }
        long now = System.currentTimeMillis();
        if (waitStart == 0) {
          waitStart = now;
          waiting++;
          waitingTotal++;
          waitingHigh = Math.max(waitingHigh, waiting);
        }
        long left = waitStart + Math.max(0, settings.reserveTimeoutSeconds) * 1000L - now;
        if (left <= 0) {
          waitingFailure++;
          throw new SQLException("No connection of data source " + name + " became available within "
              + settings.reserveTimeoutSeconds + " seconds (all " + settings.maxCapacity + " are in use).");
        }
        wait(left);
      }
    } catch (SQLException | RuntimeException e) {
      failedReserveRequests++;
      throw e;
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      failedReserveRequests++;
      throw new SQLException("Interrupted while waiting for a connection of data source " + name, e);
    } finally {
      if (waitStart != 0) {
        waiting--;
        waitSecondsHigh = Math.max(waitSecondsHigh, (int) ((System.currentTimeMillis() - waitStart) / 1000));
      }
    }
  }

  private Pooled take(Pooled p) {
    accountActive();
    reserved.add(p);
    activeHigh = Math.max(activeHigh, reserved.size());
    figures();
    return p;
  }

  /** Gives a reserved connection back; one that failed its test and is no longer valid is closed. */
  private synchronized void release(Pooled p, boolean ok) {
    accountActive();
    if (!reserved.remove(p)) {
      return; // closed meanwhile by shutdown or reset
    }
    boolean valid = ok;
    if (!valid) {
      try {
        valid = p.connection.isValid(1);
      } catch (SQLException e) {
        valid = false;
      }
    }
    if (valid && !state.equals(SHUTDOWN)) {
      idle.addFirst(p);
    } else {
      close(p);
    }
    figures();
    notifyAll();
  }

  private void test(Pooled p) throws SQLException {
    String table = settings.testTableName == null ? "" : settings.testTableName.trim();
    if (table.isEmpty()) {
      if (!p.connection.isValid(Math.max(1, settings.reserveTimeoutSeconds))) {
        throw new SQLException("The connection to " + settings.url + " is not valid.");
      }
      return;
    }
    String sql = table.toUpperCase().startsWith("SQL ") ? table.substring(4).trim()
        : "SELECT COUNT(*) FROM " + table;
    PreparedStatement s = prepare(p, sql);
    if (s.execute()) {
      try (ResultSet rs = s.getResultSet()) {
        while (rs.next()) {
          // read it all
        }
      }
    }
    if (settings.statementCacheSize == 0) {
      s.close();
    }
  }

  /** A prepared statement from the connection's cache (LRU: the least recently used one makes room). */
  private PreparedStatement prepare(Pooled p, String sql) throws SQLException {
    synchronized (this) {
      stmtAccess++;
      PreparedStatement cached = p.statements.get(sql);
      if (cached != null && !cached.isClosed()) {
        stmtHit++;
        return cached;
      }
      stmtMiss++;
    }
    PreparedStatement s = p.connection.prepareStatement(sql);
    synchronized (this) {
      if (settings.statementCacheSize > 0) {
        if (p.statements.size() >= settings.statementCacheSize) {
          if (settings.fixedStatementCache) {
            return s;
          }
          Iterator<Map.Entry<String, PreparedStatement>> eldest = p.statements.entrySet().iterator();
          quietly(eldest.next().getValue());
          eldest.remove();
          stmtDelete++;
        }
        p.statements.put(sql, s);
        stmtAdd++;
      }
    }
    return s;
  }

  private void closeAll() {
    accountActive();
    leaked += reserved.size();
    for (Pooled p : all()) {
      close(p);
    }
    idle.clear();
    reserved.clear();
  }

  private void close(Pooled p) {
    closeStatements(p);
    quietly(p.connection);
  }

  private static void closeStatements(Pooled p) {
    for (PreparedStatement s : p.statements.values()) {
      quietly(s);
    }
    p.statements.clear();
  }

  private List<Pooled> all() {
    List<Pooled> list = new ArrayList<>(idle);
    list.addAll(reserved);
    return list;
  }

  private static void quietly(AutoCloseable c) {
    try {
      c.close();
    } catch (Exception e) {
      // already gone
    }
  }

  private static String message(Throwable e) {
    StringBuilder sb = new StringBuilder();
    for (Throwable t = e; t != null; t = t.getCause()) {
      String m = t.getLocalizedMessage();
      if (m == null) {
        m = t.getClass().getName();
      }
      if (sb.indexOf(m) < 0) {
        if (sb.length() > 0) {
          sb.append(": ");
        }
        sb.append(m);
      }
    }
    return sb.toString();
  }

  // ---------------------------------------------------------------- figures

  private void accountActive() {
    long now = System.currentTimeMillis();
    activeIntegral += reserved.size() * (now - activeMark);
    activeMark = now;
  }

  private void figures() {
    capacityHigh = Math.max(capacityHigh, idle.size() + reserved.size());
    availableHigh = Math.max(availableHigh, idle.size());
    unavailableHigh = Math.max(unavailableHigh, reserved.size());
  }

  synchronized String getState() {
    return state;
  }

  synchronized boolean isEnabled() {
    return state.equals(RUNNING);
  }

  String getDriverName() {
    return settings.driverName;
  }

  synchronized int getActiveConnectionsCurrentCount() {
    return reserved.size();
  }

  synchronized int getActiveConnectionsHighCount() {
    return activeHigh;
  }

  /** The time-weighted average of reserved connections since the pool started. */
  synchronized int getActiveConnectionsAverageCount() {
    accountActive();
    long span = activeMark - activeSince;
    return span <= 0 ? reserved.size() : (int) Math.round((double) activeIntegral / span);
  }

  /** Average milliseconds it took to open a connection. */
  synchronized int getConnectionDelayTime() {
    return connectionsTotal == 0 ? 0 : (int) (connectionMillisTotal / connectionsTotal);
  }

  synchronized int getConnectionsTotalCount() {
    return (int) connectionsTotal;
  }

  synchronized int getCurrCapacity() {
    return idle.size() + reserved.size();
  }

  synchronized int getCurrCapacityHighCount() {
    return capacityHigh;
  }

  synchronized int getNumAvailable() {
    return state.equals(RUNNING) ? idle.size() : 0;
  }

  synchronized int getHighestNumAvailable() {
    return availableHigh;
  }

  synchronized int getNumUnavailable() {
    return state.equals(RUNNING) ? reserved.size() : idle.size() + reserved.size();
  }

  synchronized int getHighestNumUnavailable() {
    return unavailableHigh;
  }

  synchronized int getFailuresToReconnectCount() {
    return failuresToReconnect;
  }

  synchronized int getLeakedConnectionCount() {
    return leaked;
  }

  synchronized long getReserveRequestCount() {
    return reserveRequests;
  }

  synchronized long getFailedReserveRequestCount() {
    return failedReserveRequests;
  }

  synchronized int getWaitingForConnectionCurrentCount() {
    return waiting;
  }

  synchronized int getWaitingForConnectionHighCount() {
    return waitingHigh;
  }

  synchronized long getWaitingForConnectionTotal() {
    return waitingTotal;
  }

  synchronized long getWaitingForConnectionSuccessTotal() {
    return waitingSuccess;
  }

  synchronized long getWaitingForConnectionFailureTotal() {
    return waitingFailure;
  }

  synchronized int getWaitSecondsHighCount() {
    return waitSecondsHigh;
  }

  synchronized long getPrepStmtCacheAccessCount() {
    return stmtAccess;
  }

  synchronized long getPrepStmtCacheAddCount() {
    return stmtAdd;
  }

  synchronized long getPrepStmtCacheDeleteCount() {
    return stmtDelete;
  }

  synchronized int getPrepStmtCacheCurrentSize() {
    int size = 0;
    for (Pooled p : all()) {
      size += p.statements.size();
    }
    return size;
  }

  synchronized int getPrepStmtCacheHitCount() {
    return stmtHit;
  }

  synchronized int getPrepStmtCacheMissCount() {
    return stmtMiss;
  }
}
