// Stand-in for the host application server: WLDFDataAccessRuntimeMBean, access to the records of one log
// or diagnostic archive of a server; a bad query gives a ManagementException whose cause is a
// QueryParsingException.
package weblogic.management.runtime;

import java.io.OutputStream;
import java.util.Iterator;
import weblogic.diagnostics.accessor.ColumnInfo;
import weblogic.management.ManagementException;

public interface WLDFDataAccessRuntimeMBean extends RuntimeMBean {
  ColumnInfo[] getColumns();

  /** Records with TIMESTAMP at or after beginTime that match the query (DataRecord items). */
  Iterator retrieveDataRecords(long beginTime, String query) throws ManagementException;

  /** Records with beginTime <= TIMESTAMP < endTime that match the query. */
  Iterator retrieveDataRecords(long beginTime, long endTime, String query) throws ManagementException;

  /** Records with fromId <= RECORDID < toId and TIMESTAMP < endTime that match the query. */
  Iterator retrieveDataRecords(long fromId, long toId, long endTime, String query) throws ManagementException;

  /** Writes at most limit matching records of the time range in the format "json" or "txt". */
  void streamDiagnosticData(OutputStream out, long beginTime, long endTime, String query, String format, long limit)
      throws ManagementException;

  /** Writes at most limit matching records from record id fromId on, in the format "json" or "txt". */
  void streamDiagnosticDataFromRecord(OutputStream out, long fromId, long endTime, String query, String format,
      long limit) throws ManagementException;
}
