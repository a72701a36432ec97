// Stand-in for the host application server: HttpParsing, URL-escapes text in a character set.
package weblogic.utils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HttpParsing {
  public static String escape(String text, String charset) {
    try {
      return URLEncoder.encode(text, charset).replace("+", "%20");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalArgumentException(e);
    }
  }
}
