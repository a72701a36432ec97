// Stand-in for the host application server: ArchiveConstants, the archive type codes of a server's logs
// and diagnostic archives and the column positions of their records.
package weblogic.diagnostics.archive;

import weblogic.diagnostics.accessor.DiagnosticDataStore;

public interface ArchiveConstants {
  /** The server log: RECORDID, TIMESTAMP, SEVERITY, SUBSYSTEM, MSGID, MESSAGE, SERVERNAME, MACHINE, THREAD, ... */
  int TYPE_SERVER_LOG = 1;

  /** Harvested data: RECORDID, TIMESTAMP, DOMAIN, SERVER, TYPE, NAME, ATTRNAME, ATTRTYPE, ATTRVALUE, WLDFMODULE. */
  int TYPE_HARVESTED_DATA = 2;

  /** The HTTP access log: RECORDID, TIMESTAMP, HOST, REMOTEUSER, AUTHUSER, REQUEST, STATUS, BYTECOUNT. */
  int TYPE_HTTP_ACCESS_LOG = 3;

  /** The data source profile log. */
  int TYPE_DATA_SOURCE_LOG = 4;

  /** The domain log (same columns as the server log). */
  int TYPE_DOMAIN_LOG = 5;

  /**
   * Position of a column (name compared without regard to case) in the records of an archive type, or -1
   * when the type is unknown or has no such column.
   */
  static int getColumnIndex(int archiveType, String columnName) {
    DiagnosticDataStore.Kind kind = DiagnosticDataStore.Kind.forArchiveType(archiveType);
    return kind == null ? -1 : kind.getColumnIndex(columnName);
  }
}
