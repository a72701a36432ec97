// Stand-in for the host application server: ColumnInfo, the name and value type of one column of a log
// or diagnostic archive.
package weblogic.diagnostics.accessor;

import java.io.Serializable;

public class ColumnInfo implements Serializable {
  private static final long serialVersionUID = 1L;

  /** Column value types: values of a column are stored as String, Integer, Long, Double, Boolean, or as given. */
  public static final int TYPE_STRING = 1;
  public static final int TYPE_INT = 2;
  public static final int TYPE_LONG = 3;
  public static final int TYPE_DOUBLE = 4;
  public static final int TYPE_BOOLEAN = 5;
  public static final int TYPE_OBJECT = 6;

  private static final String[] TYPE_NAMES = {null, "String", "Integer", "Long", "Double", "Boolean", "Object"};

  private final String columnName;
  private final int columnType;

  public ColumnInfo(String columnName, int columnType) {
    if (columnName == null || columnName.isEmpty()) {
      throw new IllegalArgumentException("A column needs a name");
    }
    if (columnType < TYPE_STRING || columnType > TYPE_OBJECT) {
      throw new IllegalArgumentException("Unknown column type " + columnType);
    }
    this.columnName = columnName;
    this.columnType = columnType;
  }

  public String getColumnName() {
    return columnName;
  }

  /** One of the TYPE_ constants. */
  public int getColumnType() {
    return columnType;
  }

  public String getColumnTypeName() {
    return TYPE_NAMES[columnType];
  }

  /** Position of the column named columnName (compared without regard to case); -1 when there is none. */
  public static int indexOf(ColumnInfo[] columns, String columnName) {
    if (columnName != null) {
      for (int i = 0; i < columns.length; i++) {
        if (columns[i].getColumnName().equalsIgnoreCase(columnName)) {
          return i;
        }
      }
    }
    return -1;
  }

  /** The column names joined by ", ", for messages. */
  public static String names(ColumnInfo[] columns) {
    StringBuilder sb = new StringBuilder();
    for (ColumnInfo c : columns) {
      if (sb.length() > 0) {
        sb.append(", ");
      }
      sb.append(c.getColumnName());
    }
    return sb.toString();
  }

  /** The TYPE_ constant that describes a value (TYPE_OBJECT for anything that is not a string, number or boolean). */
  public static int typeOf(Object value) {
    if (value instanceof String) {
      return TYPE_STRING;
    }
    if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
      return TYPE_INT;
    }
    if (value instanceof Long) {
      return TYPE_LONG;
    }
    if (value instanceof Double || value instanceof Float) {
      return TYPE_DOUBLE;
    }
    if (value instanceof Boolean) {
      return TYPE_BOOLEAN;
    }
    return TYPE_OBJECT;
  }

  /**
   * Converts a value to this column's type (null stays null). Numbers are narrowed or widened, strings are
   * parsed; a value that cannot be converted gives IllegalArgumentException.
   */
  public Object convert(Object value) {
    if (value == null) {
      return null;
    }
    try {
      switch (columnType) {
        case TYPE_STRING:
          return value.toString();
        case TYPE_INT:
          if (value instanceof Number) {
            return ((Number)value).intValue();
          }
          return Integer.valueOf(value.toString().trim());
        case TYPE_LONG:
          if (value instanceof Number) {
            return ((Number)value).longValue();
          }
          if (value instanceof java.util.Date) {
            return ((java.util.Date)value).getTime();
          }
          return Long.valueOf(value.toString().trim());
        case TYPE_DOUBLE:
          if (value instanceof Number) {
            return ((Number)value).doubleValue();
          }
          return Double.valueOf(value.toString().trim());
        case TYPE_BOOLEAN:
          if (value instanceof Boolean) {
            return value;
          }
          return Boolean.valueOf(value.toString().trim());
        default:
          return value;
      }
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException("Column " + columnName + " (" + getColumnTypeName()
          + ") cannot hold the value '" + value + "'", e);
    }
  }

  /** A column from its text form "NAME:Type", as toString() writes it (and the REST bean tree shows it). */
  public static ColumnInfo valueOf(String text) {
    int colon = text == null ? -1 : text.lastIndexOf(':');
    if (colon <= 0) {
      throw new IllegalArgumentException("Not a column: " + text);
    }
    String typeName = text.substring(colon + 1).trim();
    for (int t = TYPE_STRING; t <= TYPE_OBJECT; t++) {
      if (TYPE_NAMES[t].equals(typeName)) {
        return new ColumnInfo(text.substring(0, colon), t);
      }
    }
    throw new IllegalArgumentException("Unknown column type in " + text);
  }

  @Override
  public String toString() {
    return columnName + ":" + getColumnTypeName();
  }
}
