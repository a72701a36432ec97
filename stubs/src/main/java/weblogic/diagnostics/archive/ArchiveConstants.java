// Stand-in for the host application server: ArchiveConstants, with the members this project calls.
package weblogic.diagnostics.archive;

public interface ArchiveConstants {
  static int getColumnIndex(int iValue, String string) {
    throw new UnsupportedOperationException();
  }
}
