// Stand-in for the host application server: WLDFDataAccessRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

import java.io.OutputStream;
import java.util.Iterator;
import weblogic.diagnostics.accessor.ColumnInfo;

public interface WLDFDataAccessRuntimeMBean extends RuntimeMBean {
  ColumnInfo[] getColumns();

  Iterator retrieveDataRecords(long lValue, String string);

  Iterator retrieveDataRecords(long lValue1, long lValue2, String string);

  Iterator retrieveDataRecords(long lValue1, long lValue2, long lValue3, String string);

  void streamDiagnosticData(OutputStream outputStream, long lValue1, long lValue2, String string1, String string2, long lValue3);

  void streamDiagnosticDataFromRecord(OutputStream outputStream, long lValue1, long lValue2, String string1, String string2, long lValue3);
}
