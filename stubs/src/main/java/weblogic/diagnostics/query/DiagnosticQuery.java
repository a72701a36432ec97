// Stand-in for the host application server: the query language of the diagnostic data accessors (logs
// and archives), parsed against an accessor's columns and evaluated on its records.
package weblogic.diagnostics.query;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import weblogic.diagnostics.accessor.ColumnInfo;
import weblogic.diagnostics.accessor.DataRecord;
import weblogic.management.ManagementException;

/**
 * A parsed query. Grammar (keywords and column names are case-insensitive):
 *
 * <pre>
 * query     := empty | or
 * or        := and ( OR and )*
 * and       := unary ( AND unary )*
 * unary     := NOT unary | '(' or ')' | predicate
 * predicate := COLUMN op literal
 *            | COLUMN [NOT] LIKE 'pattern'        -- % matches any run of characters, the rest literally
 *            | COLUMN [NOT] MATCHES 'regex'       -- java.util.regex, must match the whole value
 *            | COLUMN [NOT] IN ( literal [, literal]* )
 * op        := = | == | != | &lt;&gt; | &lt; | &gt; | &lt;= | &gt;=
 * literal   := 'string' ('' inside stands for one quote) | [+|-] number
 * </pre>
 *
 * Comparison: numbers (or strings that read as numbers) against a number literal compare numerically; a
 * string against a string literal compares as text (case-sensitive). A missing value (null) reads as the
 * empty string against string literals and compares with no number; {@code !=} is always the negation of
 * {@code =}. An empty or blank query matches every record. Anything else (unknown column, bad token,
 * unbalanced parentheses, bad regex) gives a QueryParsingException.
 */
public final class DiagnosticQuery {

  private final Node root; // null: matches all

  private DiagnosticQuery(Node root) {
    this.root = root;
  }

  /** Parses a query over records with these columns. */
  public static DiagnosticQuery parse(String query, ColumnInfo[] columns) throws QueryParsingException {
    if (query == null || query.trim().isEmpty()) {
      return new DiagnosticQuery(null);
    }
    Parser p = new Parser(query, columns == null ? new ColumnInfo[0] : columns);
    Node n = p.parseOr();
    if (p.peek().kind != TokKind.EOF) {
      throw p.error("Unexpected " + p.peek().describe());
    }
    return new DiagnosticQuery(n);
  }

  /**
   * Parses a query as the data access runtime operations do: a bad query is reported as a
   * ManagementException whose cause is the QueryParsingException.
   */
  public static DiagnosticQuery compile(String query, ColumnInfo[] columns) throws ManagementException {
    try {
      return parse(query, columns);
    } catch (QueryParsingException e) {
      throw toManagementException(query, e);
    }
  }

  /** The ManagementException that carries a query parsing error as its cause. */
  public static ManagementException toManagementException(String query, QueryParsingException e) {
    return new ManagementException("Invalid query '" + query + "': " + e.getMessage(), e);
  }

  /** True when the record (values in the order of the columns given to parse) satisfies the query. */
  public boolean matches(DataRecord record) {
    return root == null || root.eval(record);
  }

  @Override
  public String toString() {
    return root == null ? "<all>" : root.toString();
  }

  // ---------------------------------------------------------------- expression tree

  private interface Node {
    boolean eval(DataRecord r);
  }

  private static final class Or implements Node {
    final Node a, b;
    Or(Node a, Node b) { this.a = a; this.b = b; }
    public boolean eval(DataRecord r) { return a.eval(r) || b.eval(r); }
    public String toString() { return "(" + a + " OR " + b + ")"; }
  }

  private static final class And implements Node {
    final Node a, b;
    And(Node a, Node b) { this.a = a; this.b = b; }
    public boolean eval(DataRecord r) { return a.eval(r) && b.eval(r); }
    public String toString() { return "(" + a + " AND " + b + ")"; }
  }

  private static final class Not implements Node {
    final Node a;
    Not(Node a) { this.a = a; }
    public boolean eval(DataRecord r) { return !a.eval(r); }
    public String toString() { return "NOT " + a; }
  }

  private enum Op {
    EQ("="), NE("!="), LT("<"), GT(">"), LE("<="), GE(">=");
    final String sym;
    Op(String sym) { this.sym = sym; }
  }

  private static final class Compare implements Node {
    final int col; final String colName; final Op op; final Literal lit;
    Compare(int col, String colName, Op op, Literal lit) {
      this.col = col; this.colName = colName; this.op = op; this.lit = lit;
    }
    public boolean eval(DataRecord r) {
      Object v = r.get(col);
      if (op == Op.EQ) {
        return equalsLiteral(v, lit);
      }
      if (op == Op.NE) {
        return !equalsLiteral(v, lit);
      }
      Integer c = compare(v, lit);
      if (c == null) {
        return false;
      }
      switch (op) {
        case LT: return c < 0;
        case GT: return c > 0;
        case LE: return c <= 0;
        default: return c >= 0;
      }
    }
    public String toString() { return colName + " " + op.sym + " " + lit; }
  }

  private static final class In implements Node {
    final int col; final String colName; final List<Literal> lits;
    In(int col, String colName, List<Literal> lits) { this.col = col; this.colName = colName; this.lits = lits; }
    public boolean eval(DataRecord r) {
      Object v = r.get(col);
      for (Literal l : lits) {
        if (equalsLiteral(v, l)) {
          return true;
        }
      }
      return false;
    }
    public String toString() { return colName + " IN " + lits; }
  }

  private static final class RegexMatch implements Node {
    final int col; final String colName; final Pattern pattern; final String kw; final String source;
    RegexMatch(int col, String colName, Pattern pattern, String kw, String source) {
      this.col = col; this.colName = colName; this.pattern = pattern; this.kw = kw; this.source = source;
    }
    public boolean eval(DataRecord r) {
      Object v = r.get(col);
      return pattern.matcher(v == null ? "" : v.toString()).matches();
    }
    public String toString() { return colName + " " + kw + " " + new Literal(source, null); }
  }

  /** A string literal (num == null) or a number literal (text is its source form). */
  private static final class Literal {
    final String text; final Number num;
    Literal(String text, Number num) { this.text = text; this.num = num; }
    public String toString() { return num != null ? text : "'" + text.replace("'", "''") + "'"; }
  }

  // ---------------------------------------------------------------- comparison

  private static boolean equalsLiteral(Object v, Literal lit) {
    Integer c = compare(v, lit);
    return c != null && c == 0;
  }

  /** Negative, zero or positive as the value is below, equal to or above the literal; null when they do not compare. */
  private static Integer compare(Object v, Literal lit) {
    if (lit.num != null) {
      Number n = asNumber(v);
      if (n == null) {
        return null;
      }
      return compareNumbers(n, lit.num);
    }
    // string literal
    if (v == null) {
      return "".compareTo(lit.text);
    }
    if (v instanceof Number) {
      Number ln = parseNumber(lit.text.trim());
      if (ln != null) {
        return compareNumbers((Number)v, ln);
      }
    }
    return v.toString().compareTo(lit.text);
  }

  private static Number asNumber(Object v) {
    if (v instanceof Number) {
      return (Number)v;
    }
    if (v instanceof String) {
      return parseNumber(((String)v).trim());
    }
    return null;
  }

  private static boolean integral(Number n) {
    return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
  }

  private static int compareNumbers(Number a, Number b) {
    if (integral(a) && integral(b)) {
      return Long.compare(a.longValue(), b.longValue());
    }
    return Double.compare(a.doubleValue(), b.doubleValue());
  }

  private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?");

  private static Number parseNumber(String s) {
    if (s.isEmpty() || !NUMBER.matcher(s).matches()) {
      return null;
    }
    try {
      if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0) {
        return Long.valueOf(s.startsWith("+") ? s.substring(1) : s);
      }
      return Double.valueOf(s);
    } catch (NumberFormatException e) {
      return Double.valueOf(s); // an integer too long for a long
    }
  }

  // ---------------------------------------------------------------- tokenizer and parser

  private enum TokKind { IDENT, STRING, NUMBER, OP, LPAREN, RPAREN, COMMA, SIGN, EOF }

  private static final class Token {
    final TokKind kind; final String text; final int pos;
    Token(TokKind kind, String text, int pos) { this.kind = kind; this.text = text; this.pos = pos; }
    boolean isKeyword(String kw) { return kind == TokKind.IDENT && text.equalsIgnoreCase(kw); }
    String describe() {
      switch (kind) {
        case EOF: return "end of query";
        case STRING: return "string '" + text + "' at position " + (pos + 1);
        default: return "'" + text + "' at position " + (pos + 1);
      }
    }
  }

  private static final String[] KEYWORDS = {"AND", "OR", "NOT", "LIKE", "MATCHES", "IN"};

  private static final class Parser {
    final String src;
    final ColumnInfo[] columns;
    final List<Token> toks = new ArrayList<Token>();
    int i = 0;

    Parser(String src, ColumnInfo[] columns) throws QueryParsingException {
      this.src = src;
      this.columns = columns;
      tokenize();
    }

    QueryParsingException error(String msg) {
      return new QueryParsingException(msg + " in query: " + src);
    }

    private void tokenize() throws QueryParsingException {
      int n = src.length();
      int p = 0;
      while (p < n) {
        char c = src.charAt(p);
        if (Character.isWhitespace(c)) {
          p++;
        } else if (c == '\'') {
          StringBuilder sb = new StringBuilder();
          int start = p++;
          boolean closed = false;
          while (p < n) {
            char d = src.charAt(p++);
            if (d == '\'') {
              if (p < n && src.charAt(p) == '\'') {
                sb.append('\'');
                p++;
              } else {
                closed = true;
                break;
              }
            } else {
              sb.append(d);
            }
          }
          if (!closed) {
            throw error("Unterminated string starting at position " + (start + 1));
          }
          toks.add(new Token(TokKind.STRING, sb.toString(), start));
        } else if (Character.isDigit(c) || (c == '.' && p + 1 < n && Character.isDigit(src.charAt(p + 1)))) {
          int start = p;
          while (p < n && Character.isDigit(src.charAt(p))) p++;
          if (p < n && src.charAt(p) == '.') {
            p++;
            while (p < n && Character.isDigit(src.charAt(p))) p++;
          }
          if (p < n && (src.charAt(p) == 'e' || src.charAt(p) == 'E')) {
            int q = p + 1;
            if (q < n && (src.charAt(q) == '+' || src.charAt(q) == '-')) q++;
            if (q < n && Character.isDigit(src.charAt(q))) {
              p = q;
              while (p < n && Character.isDigit(src.charAt(p))) p++;
            }
          }
          if (p < n && (Character.isLetter(src.charAt(p)) || src.charAt(p) == '_')) {
            throw error("Malformed number at position " + (start + 1));
          }
          toks.add(new Token(TokKind.NUMBER, src.substring(start, p), start));
        } else if (Character.isLetter(c) || c == '_' || c == '$') {
          int start = p;
          while (p < n && (Character.isLetterOrDigit(src.charAt(p)) || src.charAt(p) == '_'
              || src.charAt(p) == '$' || src.charAt(p) == '.')) p++;
          toks.add(new Token(TokKind.IDENT, src.substring(start, p), start));
        } else if (c == '(') {
          toks.add(new Token(TokKind.LPAREN, "(", p++));
        } else if (c == ')') {
          toks.add(new Token(TokKind.RPAREN, ")", p++));
        } else if (c == ',') {
          toks.add(new Token(TokKind.COMMA, ",", p++));
        } else if (c == '+' || c == '-') {
          toks.add(new Token(TokKind.SIGN, String.valueOf(c), p++));
        } else if (c == '=' || c == '!' || c == '<' || c == '>') {
          int start = p;
          String two = p + 1 < n ? src.substring(p, p + 2) : "";
          String op;
          if (two.equals("==") || two.equals("!=") || two.equals("<>") || two.equals("<=") || two.equals(">=")) {
            op = two;
            p += 2;
          } else if (c == '!') {
            throw error("Unexpected '!' at position " + (p + 1));
          } else {
            op = String.valueOf(c);
            p++;
          }
          toks.add(new Token(TokKind.OP, op, start));
        } else {
          throw error("Unexpected character '" + c + "' at position " + (p + 1));
        }
      }
      toks.add(new Token(TokKind.EOF, "", n));
    }

    Token peek() {
      return toks.get(i);
    }

    Token next() {
      Token t = toks.get(i);
      if (t.kind != TokKind.EOF) i++;
      return t;
    }

    Node parseOr() throws QueryParsingException {
      Node n = parseAnd();
      while (peek().isKeyword("OR")) {
        next();
        n = new Or(n, parseAnd());
      }
      return n;
    }

    Node parseAnd() throws QueryParsingException {
      Node n = parseUnary();
      while (peek().isKeyword("AND")) {
        next();
        n = new And(n, parseUnary());
      }
      return n;
    }

    Node parseUnary() throws QueryParsingException {
      Token t = peek();
      if (t.isKeyword("NOT")) {
        next();
        return new Not(parseUnary());
      }
      if (t.kind == TokKind.LPAREN) {
        next();
        Node n = parseOr();
        Token r = next();
        if (r.kind != TokKind.RPAREN) {
          throw error("Expected ')' but found " + r.describe());
        }
        return n;
      }
      return parsePredicate();
    }

    Node parsePredicate() throws QueryParsingException {
      Token t = next();
      if (t.kind != TokKind.IDENT || isKeyword(t.text)) {
        throw error("Expected a column name but found " + t.describe());
      }
      int col = ColumnInfo.indexOf(columns, t.text);
      if (col < 0) {
        throw error("Unknown column '" + t.text + "' (columns: " + ColumnInfo.names(columns) + ")");
      }
      String colName = columns[col].getColumnName();
      Token o = next();
      if (o.kind == TokKind.OP) {
        return new Compare(col, colName, op(o.text), parseLiteral());
      }
      boolean negate = false;
      if (o.isKeyword("NOT")) {
        negate = true;
        o = next();
      }
      Node n;
      if (o.isKeyword("LIKE")) {
        String pat = parseString("LIKE");
        n = new RegexMatch(col, colName, likePattern(pat), "LIKE", pat);
      } else if (o.isKeyword("MATCHES")) {
        String re = parseString("MATCHES");
        try {
          n = new RegexMatch(col, colName, Pattern.compile(re, Pattern.DOTALL), "MATCHES", re);
        } catch (PatternSyntaxException e) {
          throw new QueryParsingException("Bad regular expression '" + re + "': " + e.getDescription()
              + " in query: " + src, e);
        }
      } else if (o.isKeyword("IN")) {
        Token l = next();
        if (l.kind != TokKind.LPAREN) {
          throw error("Expected '(' after IN but found " + l.describe());
        }
        List<Literal> lits = new ArrayList<Literal>();
        lits.add(parseLiteral());
        Token s = next();
        while (s.kind == TokKind.COMMA) {
          lits.add(parseLiteral());
          s = next();
        }
        if (s.kind != TokKind.RPAREN) {
          throw error("Expected ',' or ')' in the IN list but found " + s.describe());
        }
        n = new In(col, colName, lits);
      } else {
        throw error("Expected a comparison, LIKE, MATCHES or IN after column " + colName + " but found "
            + o.describe());
      }
      return negate ? new Not(n) : n;
    }

    private String parseString(String after) throws QueryParsingException {
      Token t = next();
      if (t.kind != TokKind.STRING) {
        throw error("Expected a quoted string after " + after + " but found " + t.describe());
      }
      return t.text;
    }

    private Literal parseLiteral() throws QueryParsingException {
      Token t = next();
      if (t.kind == TokKind.STRING) {
        return new Literal(t.text, null);
      }
      String sign = "";
      if (t.kind == TokKind.SIGN) {
        sign = t.text.equals("-") ? "-" : "";
        t = next();
        if (t.kind != TokKind.NUMBER) {
          throw error("Expected a number after the sign but found " + t.describe());
        }
      }
      if (t.kind == TokKind.NUMBER) {
        String s = sign + t.text;
        Number num = parseNumber(s);
        if (num == null) {
          throw error("Malformed number " + t.describe());
        }
        return new Literal(s, num);
      }
      throw error("Expected a quoted string or a number but found " + t.describe());
    }

    private Op op(String s) {
      switch (s) {
        case "=": case "==": return Op.EQ;
        case "!=": case "<>": return Op.NE;
        case "<": return Op.LT;
        case ">": return Op.GT;
        case "<=": return Op.LE;
        default: return Op.GE;
      }
    }

    private boolean isKeyword(String s) {
      for (String kw : KEYWORDS) {
        if (kw.equalsIgnoreCase(s)) return true;
      }
      return false;
    }
  }

  /** LIKE: '%' stands for any run of characters (also none), everything else is literal; the whole value must match. */
  private static Pattern likePattern(String like) {
    StringBuilder re = new StringBuilder();
    int start = 0;
    for (int k = 0; k < like.length(); k++) {
      if (like.charAt(k) == '%') {
        if (k > start) re.append(Pattern.quote(like.substring(start, k)));
        re.append(".*");
        start = k + 1;
      }
    }
    if (start < like.length()) re.append(Pattern.quote(like.substring(start)));
    return Pattern.compile(re.toString(), Pattern.DOTALL);
  }
}
