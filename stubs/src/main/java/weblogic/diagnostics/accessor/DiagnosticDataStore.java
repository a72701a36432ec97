// Stand-in for the host application server: the records behind one diagnostic data accessor of a server
// (a log or the harvested-data archive), kept in memory, with the retrieval and export operations of the
// data access runtime bean.
package weblogic.diagnostics.accessor;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

import weblogic.diagnostics.archive.ArchiveConstants;
import weblogic.diagnostics.query.DiagnosticQuery;
import weblogic.management.ManagementException;

/**
 * A bounded, thread-safe list of records of one accessor kind. Record ids start at 1 and grow by one per
 * appended record; when the store is full the oldest record is dropped (ids are never reused). Time and
 * record-id ranges are half open: begin (or from-id) inclusive, end (or to-id) exclusive.
 */
public class DiagnosticDataStore {

  /** Default number of records kept. */
  public static final int DEFAULT_CAPACITY = 10000;

  public static final String FORMAT_JSON = "json";
  public static final String FORMAT_TEXT = "txt";

  /** The accessor kinds: archive type code, usual accessor name and columns (RECORDID first, TIMESTAMP second). */
  public enum Kind {
    SERVER_LOG(ArchiveConstants.TYPE_SERVER_LOG, "ServerLog", logColumns()),
    DOMAIN_LOG(ArchiveConstants.TYPE_DOMAIN_LOG, "DomainLog", logColumns()),
    HARVESTED_DATA(ArchiveConstants.TYPE_HARVESTED_DATA, "HarvestedDataArchive", columns(
        "RECORDID", ColumnInfo.TYPE_LONG,
        "TIMESTAMP", ColumnInfo.TYPE_LONG,
        "DOMAIN", ColumnInfo.TYPE_STRING,
        "SERVER", ColumnInfo.TYPE_STRING,
        "TYPE", ColumnInfo.TYPE_STRING,
        "NAME", ColumnInfo.TYPE_STRING,
        "ATTRNAME", ColumnInfo.TYPE_STRING,
        "ATTRTYPE", ColumnInfo.TYPE_INT,
        "ATTRVALUE", ColumnInfo.TYPE_OBJECT,
        "WLDFMODULE", ColumnInfo.TYPE_STRING)),
    HTTP_ACCESS_LOG(ArchiveConstants.TYPE_HTTP_ACCESS_LOG, "HTTPAccessLog", columns(
        "RECORDID", ColumnInfo.TYPE_LONG,
        "TIMESTAMP", ColumnInfo.TYPE_LONG,
        "HOST", ColumnInfo.TYPE_STRING,
        "REMOTEUSER", ColumnInfo.TYPE_STRING,
        "AUTHUSER", ColumnInfo.TYPE_STRING,
        "REQUEST", ColumnInfo.TYPE_STRING,
        "STATUS", ColumnInfo.TYPE_INT,
        "BYTECOUNT", ColumnInfo.TYPE_LONG)),
    DATA_SOURCE_LOG(ArchiveConstants.TYPE_DATA_SOURCE_LOG, "DataSourceLog", columns(
        "RECORDID", ColumnInfo.TYPE_LONG,
        "TIMESTAMP", ColumnInfo.TYPE_LONG,
        "SERVERNAME", ColumnInfo.TYPE_STRING,
        "MACHINE", ColumnInfo.TYPE_STRING,
        "THREAD", ColumnInfo.TYPE_STRING,
        "USERID", ColumnInfo.TYPE_STRING,
        "TRANSACTIONID", ColumnInfo.TYPE_STRING,
        "CONTEXTID", ColumnInfo.TYPE_STRING,
        "DATASOURCE", ColumnInfo.TYPE_STRING,
        "PROFILETYPE", ColumnInfo.TYPE_STRING,
        "USER", ColumnInfo.TYPE_STRING,
        "PROFILEINFORMATION", ColumnInfo.TYPE_STRING));

    private final int archiveType;
    private final String defaultName;
    private final ColumnInfo[] columns;

    Kind(int archiveType, String defaultName, ColumnInfo[] columns) {
      this.archiveType = archiveType;
      this.defaultName = defaultName;
      this.columns = columns;
    }

    /** The accessor name a server usually lists for this kind. */
    public String getDefaultName() {
      return defaultName;
    }

    public ColumnInfo[] getColumns() {
      return columns.clone();
    }

    /** Position of a column, name compared without regard to case; -1 when there is none. */
    public int getColumnIndex(String columnName) {
      return ColumnInfo.indexOf(columns, columnName);
    }

    public static Kind forArchiveType(int archiveType) {
      for (Kind k : values()) {
        if (k.archiveType == archiveType) {
          return k;
        }
      }
      return null;
    }

    private static ColumnInfo[] logColumns() {
      return columns(
          "RECORDID", ColumnInfo.TYPE_LONG,
          "TIMESTAMP", ColumnInfo.TYPE_LONG,
          "SEVERITY", ColumnInfo.TYPE_STRING,
          "SUBSYSTEM", ColumnInfo.TYPE_STRING,
          "MSGID", ColumnInfo.TYPE_STRING,
          "MESSAGE", ColumnInfo.TYPE_STRING,
          "SERVERNAME", ColumnInfo.TYPE_STRING,
          "MACHINE", ColumnInfo.TYPE_STRING,
          "THREAD", ColumnInfo.TYPE_STRING,
          "USERID", ColumnInfo.TYPE_STRING,
          "TRANSACTIONID", ColumnInfo.TYPE_STRING,
          "CONTEXTID", ColumnInfo.TYPE_STRING);
    }

    private static ColumnInfo[] columns(Object... nameTypePairs) {
      ColumnInfo[] c = new ColumnInfo[nameTypePairs.length / 2];
      for (int i = 0; i < c.length; i++) {
        c[i] = new ColumnInfo((String)nameTypePairs[2 * i], (Integer)nameTypePairs[2 * i + 1]);
      }
      return c;
    }
  }

  private final String name;
  private final Kind kind;
  private final ColumnInfo[] columns;
  private final int recordIdIndex;
  private final int timestampIndex;
  private final int capacity;

  // Ring buffer: the record with id k is in slot (k - 1) % capacity; ids [nextId - count, nextId) are present.
  private final DataRecord[] ring;
  private long nextId = 1;
  private int count = 0;
  private final Map<Integer, Object> defaults = new HashMap<Integer, Object>();

  public DiagnosticDataStore(String name, Kind kind) {
    this(name, kind, DEFAULT_CAPACITY);
  }

  public DiagnosticDataStore(String name, Kind kind, int capacity) {
    if (kind == null) {
      throw new IllegalArgumentException("kind is required");
    }
    if (capacity <= 0) {
      throw new IllegalArgumentException("capacity must be positive: " + capacity);
    }
    this.name = name == null ? kind.getDefaultName() : name;
    this.kind = kind;
    this.columns = kind.getColumns();
    this.recordIdIndex = kind.getColumnIndex("RECORDID");
    this.timestampIndex = kind.getColumnIndex("TIMESTAMP");
    this.capacity = capacity;
    this.ring = new DataRecord[capacity];
  }

  /** The accessor's logical name (e.g. "ServerLog", "HarvestedDataArchive"). */
  public String getName() {
    return name;
  }

  /** The columns; records hold their values in this order. */
  public ColumnInfo[] getColumns() {
    return columns.clone();
  }

  public synchronized int size() {
    return count;
  }

  /**
   * A value put into a column when an appended record leaves it null (e.g. SERVERNAME and MACHINE of a log,
   * DOMAIN and SERVER of the harvested archive). A null value removes the default.
   */
  public synchronized void setDefaultValue(String columnName, Object value) {
    int i = requireColumn(columnName);
    if (i == recordIdIndex) {
      throw new IllegalArgumentException("RECORDID is assigned by the store");
    }
    if (value == null) {
      defaults.remove(i);
    } else {
      defaults.put(i, columns[i].convert(value));
    }
  }

  // ---------------------------------------------------------------- append

  /**
   * Appends a log record; columns this kind does not have are skipped, SERVERNAME and MACHINE come from the
   * defaults. Returns the record id.
   */
  public long appendLogRecord(long timestamp, String severity, String subsystem, String msgId, String message,
      String thread, String userId) {
    Object[] row = new Object[columns.length];
    put(row, "TIMESTAMP", timestamp);
    put(row, "SEVERITY", severity);
    put(row, "SUBSYSTEM", subsystem);
    put(row, "MSGID", msgId);
    put(row, "MESSAGE", message);
    put(row, "THREAD", thread);
    put(row, "USERID", userId);
    return appendRow(row);
  }

  /**
   * Appends one harvested sample (harvested-data kind only): the bean type, the instance (its ObjectName
   * text), the attribute name and value, and the diagnostic module that harvested it. ATTRTYPE is derived
   * from the value (a ColumnInfo.TYPE_ code); DOMAIN and SERVER come from the defaults.
   */
  public long appendHarvested(long timestamp, String type, String instanceName, String attributeName,
      Object attributeValue, String moduleName) {
    if (kind != Kind.HARVESTED_DATA) {
      throw new IllegalStateException(name + " is not a harvested-data archive");
    }
    Object[] row = new Object[columns.length];
    put(row, "TIMESTAMP", timestamp);
    put(row, "TYPE", type);
    put(row, "NAME", instanceName);
    put(row, "ATTRNAME", attributeName);
    put(row, "ATTRTYPE", attributeValue == null ? null : ColumnInfo.typeOf(attributeValue));
    put(row, "ATTRVALUE", attributeValue);
    put(row, "WLDFMODULE", moduleName);
    return appendRow(row);
  }

  private void put(Object[] row, String column, Object value) {
    int i = kind.getColumnIndex(column);
    if (i >= 0) {
      row[i] = value;
    }
  }

  private long appendRow(Object[] row) {
    for (int i = 0; i < row.length; i++) {
      row[i] = columns[i].convert(row[i]);
    }
    long now = System.currentTimeMillis();
    synchronized (this) {
      for (Map.Entry<Integer, Object> d : defaults.entrySet()) {
        if (row[d.getKey()] == null) {
          row[d.getKey()] = d.getValue();
        }
      }
      if (row[timestampIndex] == null) {
        row[timestampIndex] = now;
      }
      long id = nextId++;
      row[recordIdIndex] = id;
      ring[(int)((id - 1) % capacity)] = new DataRecord(row);
      if (count < capacity) {
        count++;
      }
      return id;
    }
  }

  // ---------------------------------------------------------------- retrieval

  /** Records with beginTime <= TIMESTAMP that match the query, oldest first. */
  public Iterator<DataRecord> retrieveDataRecords(long beginTime, String query) throws ManagementException {
    return retrieveDataRecords(beginTime, Long.MAX_VALUE, query);
  }

  /** Records with beginTime <= TIMESTAMP < endTime that match the query, oldest first. */
  public Iterator<DataRecord> retrieveDataRecords(long beginTime, long endTime, String query)
      throws ManagementException {
    DiagnosticQuery q = DiagnosticQuery.compile(query, columns);
    return new RecordIterator(select(Long.MIN_VALUE, Long.MAX_VALUE, beginTime, endTime, q, -1).records);
  }

  /** Records with fromId <= RECORDID < toId and TIMESTAMP < endTime that match the query, oldest first. */
  public Iterator<DataRecord> retrieveDataRecords(long fromId, long toId, long endTime, String query)
      throws ManagementException {
    DiagnosticQuery q = DiagnosticQuery.compile(query, columns);
    return new RecordIterator(select(fromId, toId, Long.MIN_VALUE, endTime, q, -1).records);
  }

  /**
   * Writes the records with beginTime <= TIMESTAMP < endTime that match the query, oldest first, at most
   * limit of them (limit <= 0: all), in the format "json" (the default) or "txt". See
   * {@link #streamDiagnosticDataFromRecord} for the formats. The query and format are checked before
   * anything is written. The stream is flushed, not closed.
   */
  public void streamDiagnosticData(OutputStream out, long beginTime, long endTime, String query, String format,
      long limit) throws ManagementException {
    stream(out, Long.MIN_VALUE, beginTime, endTime, query, format, limit);
  }

  /**
   * Writes the records with fromId <= RECORDID and TIMESTAMP < endTime that match the query, oldest first,
   * at most limit of them (limit <= 0: all).
   * <ul>
   * <li>"json": {@code {"records":[{"RECORDID":1,"TIMESTAMP":...,<column>:<value>,...},...],"nextRecordId":n}}
   * with the column names as keys in column order, numbers and booleans as JSON values, null as null, anything
   * else as a string; nextRecordId is the fromId that continues after this answer.</li>
   * <li>"txt": one line per record, the values in column order each in angle brackets, TIMESTAMP written as
   * yyyy-MM-dd'T'HH:mm:ss.SSSXXX in the server's time zone.</li>
   * </ul>
   */
  public void streamDiagnosticDataFromRecord(OutputStream out, long fromId, long endTime, String query,
      String format, long limit) throws ManagementException {
    stream(out, fromId, Long.MIN_VALUE, endTime, query, format, limit);
  }

  private void stream(OutputStream out, long fromId, long beginTime, long endTime, String query, String format,
      long limit) throws ManagementException {
    String fmt = format == null ? FORMAT_JSON : format.trim().toLowerCase(Locale.ROOT);
    if (fmt.equals("text")) {
      fmt = FORMAT_TEXT;
    }
    if (!fmt.equals(FORMAT_JSON) && !fmt.equals(FORMAT_TEXT)) {
      throw new ManagementException("Unsupported format '" + format + "'; use json or txt");
    }
    DiagnosticQuery q = DiagnosticQuery.compile(query, columns);
    Selection sel = select(fromId, Long.MAX_VALUE, beginTime, endTime, q, limit);
    try {
      Writer w = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
      if (fmt.equals(FORMAT_JSON)) {
        writeJson(w, sel);
      } else {
        writeText(w, sel);
      }
      w.flush();
    } catch (IOException e) {
      throw new ManagementException("Writing " + name + " records failed: " + e.getMessage(), e);
    }
  }

  private void writeJson(Writer w, Selection sel) throws IOException {
    w.write("{\"records\":[");
    boolean firstRecord = true;
    for (DataRecord r : sel.records) {
      if (!firstRecord) {
        w.write(',');
      }
      firstRecord = false;
      w.write('{');
      for (int i = 0; i < columns.length; i++) {
        if (i > 0) {
          w.write(',');
        }
        writeJsonString(w, columns[i].getColumnName());
        w.write(':');
        writeJsonValue(w, r.get(i));
      }
      w.write('}');
    }
    w.write("],\"nextRecordId\":");
    w.write(Long.toString(sel.nextRecordId));
    w.write('}');
  }

  private static void writeJsonValue(Writer w, Object v) throws IOException {
    if (v == null) {
      w.write("null");
    } else if (v instanceof Boolean) {
      w.write(v.toString());
    } else if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
      w.write(v.toString());
    } else if ((v instanceof Double || v instanceof Float) && !Double.isNaN(((Number)v).doubleValue())
        && !Double.isInfinite(((Number)v).doubleValue())) {
      w.write(Double.toString(((Number)v).doubleValue()));
    } else {
      writeJsonString(w, v.toString());
    }
  }

  private static void writeJsonString(Writer w, String s) throws IOException {
    w.write('"');
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '"': w.write("\\\""); break;
        case '\\': w.write("\\\\"); break;
        case '\n': w.write("\\n"); break;
        case '\r': w.write("\\r"); break;
        case '\t': w.write("\\t"); break;
        case '\b': w.write("\\b"); break;
        case '\f': w.write("\\f"); break;
        default:
          if (c < 0x20 || c == '\u2028' || c == '\u2029') {
            w.write(String.format("\\u%04x", (int)c));
          } else {
            w.write(c);
          }
      }
    }
    w.write('"');
  }

  private void writeText(Writer w, Selection sel) throws IOException {
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    for (DataRecord r : sel.records) {
      for (int i = 0; i < columns.length; i++) {
        if (i > 0) {
          w.write(' ');
        }
        Object v = r.get(i);
        w.write('<');
        if (i == timestampIndex && v instanceof Long) {
          w.write(df.format(new Date((Long)v)));
        } else if (v != null) {
          w.write(v.toString());
        }
        w.write('>');
      }
      w.write('\n');
    }
  }

  private static final class Selection {
    final List<DataRecord> records;
    final long nextRecordId;

    Selection(List<DataRecord> records, long nextRecordId) {
      this.records = records;
      this.nextRecordId = nextRecordId;
    }
  }

  /** The matching records with fromId <= id < toId and beginTime <= TIMESTAMP < endTime, at most limit (<= 0: all). */
  private Selection select(long fromId, long toId, long beginTime, long endTime, DiagnosticQuery q, long limit) {
    DataRecord[] snapshot;
    long snapshotNextId;
    synchronized (this) {
      snapshotNextId = nextId;
      long lo = Math.max(fromId, nextId - count);
      long hi = Math.min(toId, nextId);
      if (lo >= hi) {
        snapshot = new DataRecord[0];
      } else {
        snapshot = new DataRecord[(int)(hi - lo)];
        for (long id = lo; id < hi; id++) {
          snapshot[(int)(id - lo)] = ring[(int)((id - 1) % capacity)];
        }
      }
    }
    List<DataRecord> out = new ArrayList<DataRecord>();
    long next = Math.max(fromId, Math.min(toId, snapshotNextId));
    for (DataRecord r : snapshot) {
      long ts = (Long)r.get(timestampIndex);
      if (ts < beginTime || ts >= endTime || !q.matches(r)) {
        continue;
      }
      out.add(r);
      if (limit > 0 && out.size() >= limit) {
        next = (Long)r.get(recordIdIndex) + 1;
        break;
      }
    }
    return new Selection(out, next);
  }

  private int requireColumn(String columnName) {
    int i = kind.getColumnIndex(columnName);
    if (i < 0) {
      throw new IllegalArgumentException(name + " has no column " + columnName + " (columns: "
          + ColumnInfo.names(columns) + ")");
    }
    return i;
  }

  @Override
  public String toString() {
    return "DiagnosticDataStore[" + name + ", " + kind + ", " + size() + " records]";
  }

  /** A serializable iterator over a fixed list of records (it can be handed over a JMX connection). */
  private static final class RecordIterator implements Iterator<DataRecord>, Serializable {
    private static final long serialVersionUID = 1L;
    private final List<DataRecord> records;
    private int pos = 0;

    RecordIterator(List<DataRecord> records) {
      this.records = records == null ? Collections.<DataRecord>emptyList() : records;
    }

    public boolean hasNext() {
      return pos < records.size();
    }

    public DataRecord next() {
      if (!hasNext()) {
        throw new NoSuchElementException();
      }
      return records.get(pos++);
    }
  }
}
