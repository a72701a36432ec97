// Stand-in for the host application server: QueryParsingException, with the members this project calls.
package weblogic.diagnostics.query;

public class QueryParsingException extends Exception {
}
