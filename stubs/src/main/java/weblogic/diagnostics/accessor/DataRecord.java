// Stand-in for the host application server: DataRecord, one row of a log or diagnostic archive; the
// values are in the order of the accessor's columns (ColumnInfo[]).
package weblogic.diagnostics.accessor;

import java.io.Serializable;
import java.util.Arrays;

public class DataRecord implements Serializable {
  private static final long serialVersionUID = 1L;

  private final Object[] values;

  public DataRecord(Object[] values) {
    this.values = values == null ? new Object[0] : values.clone();
  }

  /** The value of the column at this index (the index into the accessor's getColumns()). */
  public Object get(int index) {
    if (index < 0 || index >= values.length) {
      throw new IndexOutOfBoundsException("Column index " + index + " outside 0.." + (values.length - 1));
    }
    return values[index];
  }

  /** Number of columns. */
  public int size() {
    return values.length;
  }

  /** A copy of all values, in column order. */
  public Object[] getValues() {
    return values.clone();
  }

  @Override
  public String toString() {
    return Arrays.toString(values);
  }
}
