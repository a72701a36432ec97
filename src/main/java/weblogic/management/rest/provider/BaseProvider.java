package weblogic.management.rest.provider;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;

/**
 * Base of the response writers: writes the content a subclass renders for one entity type and
 * one media type, as UTF-8.
 */
public abstract class BaseProvider<T> implements MessageBodyWriter<T> {

  private final Class<T> type;
  private final MediaType mediaType;

  protected BaseProvider(Class<T> type, MediaType mediaType) {
    this.type = type;
    this.mediaType = mediaType;
  }

  /**
   * Returns the content to be rendered
   * @param response The response object
   * @return The content to be rendered
   */
  public abstract String getContent(T response);

  @Override
  public boolean isWriteable(Class<?> cls, Type genericType, Annotation[] annotations, MediaType mt) {
    // Accepts subclasses of the entity type and any compatible media type, including wildcards.
    return type.isAssignableFrom(cls) && mediaType.isCompatible(mt);
  }

  @Override
  public long getSize(T t, Class<?> cls, Type genericType, Annotation[] annotations, MediaType mt) {
    // -1 tells JAX-RS the length is unknown, so the content is not rendered ahead to measure it.
    return -1;
  }

  @Override
  public void writeTo(T t, Class<?> cls, Type genericType, Annotation[] annotations, MediaType mt,
      MultivaluedMap<String, Object> httpHeaders, OutputStream out) throws IOException {
    // Always UTF-8, whatever charset the media type names; getContent must not return null.
    out.write(getContent(t).getBytes(StandardCharsets.UTF_8));
  }
}
