// Stand-in for the outside library org.glassfish.admin.rest: writes ResponseBody entities as JSON.
package org.glassfish.admin.rest.provider;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.codehaus.jettison.json.JSONException;
import org.glassfish.admin.rest.model.ResponseBody;

/** Writes a ResponseBody (any subclass) as its toJson() text in UTF-8. */
@Provider
@Produces(MediaType.APPLICATION_JSON)
public class ResponseBodyWriter implements MessageBodyWriter<ResponseBody> {

  @Override
  public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations,
      MediaType mediaType) {
    return ResponseBody.class.isAssignableFrom(type);
  }

  @Override
  public long getSize(ResponseBody rb, Class<?> type, Type genericType, Annotation[] annotations,
      MediaType mediaType) {
    return -1;
  }

  @Override
  public void writeTo(ResponseBody rb, Class<?> type, Type genericType, Annotation[] annotations,
      MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream out)
      throws IOException, WebApplicationException {
    write(rb, out);
  }

  static void write(ResponseBody rb, OutputStream out) throws IOException {
    String json;
    try {
      json = rb.toJson().toString();
    } catch (JSONException e) {
      throw new IOException("Cannot write the response body as JSON", e);
    }
    out.write(json.getBytes(StandardCharsets.UTF_8));
  }
}
