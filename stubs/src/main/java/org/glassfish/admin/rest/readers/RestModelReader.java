// Stand-in for the outside library org.glassfish.admin.rest: reads JSON request bodies into RestModel entity parameters.
package org.glassfish.admin.rest.readers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.Provider;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.composite.CompositeUtil;
import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.utils.ExceptionUtil;
import org.glassfish.admin.rest.utils.MessageUtil;
import org.glassfish.admin.rest.utils.PropertyExceptions;
import org.glassfish.admin.rest.utils.RestTextFormatter;

/**
 * Builds the RestModel interface a resource method takes from a JSON object body (as
 * CompositeResource.getTypedModel does). A missing or malformed body, or a value that does not
 * fit its property, is answered with 400.
 */
@Provider
@Consumes(MediaType.APPLICATION_JSON)
public class RestModelReader implements MessageBodyReader<RestModel> {

  @Context
  private HttpServletRequest request;

  @Override
  public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations,
      MediaType mediaType) {
    return type.isInterface() && RestModel.class.isAssignableFrom(type);
  }

  @Override
  public RestModel readFrom(Class<RestModel> type, Type genericType, Annotation[] annotations,
      MediaType mediaType, MultivaluedMap<String, String> httpHeaders, InputStream in)
      throws IOException, WebApplicationException {
    Locale locale = MessageUtil.getLocale(request);
    RestTextFormatter fmt = RestTextFormatter.getInstance(locale);
    String text = read(in, mediaType);
    if (text.trim().isEmpty()) {
      throw ExceptionUtil.newBadRequest(fmt.msgMissingRequestBody());
    }
    JSONObject json;
    try {
      json = new JSONObject(text);
    } catch (JSONException e) {
      throw ExceptionUtil.newBadRequest(fmt.msgMalformedJson(e.getMessage()));
    }
    try {
      return CompositeUtil.instance().unmarshallClass(locale, type, json);
    } catch (PropertyExceptions e) {
      throw ExceptionUtil.badRequest(e, false);
    }
  }

  private static String read(InputStream in, MediaType mediaType) throws IOException {
    Charset charset = StandardCharsets.UTF_8;
    String name = (mediaType != null) ? mediaType.getParameters().get(MediaType.CHARSET_PARAMETER)
        : null;
    if (name != null) {
      try {
        charset = Charset.forName(name);
      } catch (RuntimeException e) {
        charset = StandardCharsets.UTF_8;
      }
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    for (int n; (n = in.read(buffer)) > 0;) {
      out.write(buffer, 0, n);
    }
    return new String(out.toByteArray(), charset);
  }
}
