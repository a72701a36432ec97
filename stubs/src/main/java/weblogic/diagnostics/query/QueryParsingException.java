// Stand-in for the host application server: QueryParsingException, a diagnostic data query that is not
// well formed or names an unknown column.
package weblogic.diagnostics.query;

public class QueryParsingException extends Exception {
  private static final long serialVersionUID = 1L;

  public QueryParsingException() {
    super();
  }

  public QueryParsingException(String message) {
    super(message);
  }

  public QueryParsingException(String message, Throwable cause) {
    super(message, cause);
  }
}
