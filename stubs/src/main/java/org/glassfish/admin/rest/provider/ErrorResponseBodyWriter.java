// Stand-in for the outside library org.glassfish.admin.rest: writes ResponseBody entities as JSON whatever type was negotiated.
package org.glassfish.admin.rest.provider;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.glassfish.admin.rest.model.ResponseBody;

/**
 * For a ResponseBody whose negotiated media type is not JSON (typically an error raised by a
 * method producing text/plain or application/octet-stream): writes the same JSON as
 * ResponseBodyWriter and sets the Content-Type to application/json.
 */
@Provider
@Produces(MediaType.WILDCARD)
public class ErrorResponseBodyWriter implements MessageBodyWriter<ResponseBody> {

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
    httpHeaders.putSingle(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_JSON_TYPE);
    ResponseBodyWriter.write(rb, out);
  }
}
