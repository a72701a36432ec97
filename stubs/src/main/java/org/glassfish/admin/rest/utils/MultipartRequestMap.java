// Stand-in for the outside library org.glassfish.admin.rest: the parts of a multipart/form-data request by name.
package org.glassfish.admin.rest.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

/**
 * A parsed multipart/form-data request, read through the servlet's part API (the servlet needs a
 * multipart-config). The first part of each name is kept. The container owns the parts (and their
 * temporary files) until the request ends.
 */
public class MultipartRequestMap {

  private final Map<String, Part> parts = new LinkedHashMap<String, Part>();

  /** Parses the request; a request that is not multipart/form-data is answered with 400. */
  public MultipartRequestMap(HttpServletRequest request) throws Exception {
    String contentType = request.getContentType();
    Locale locale = MessageUtil.getLocale(request);
    if (contentType == null
        || !contentType.toLowerCase(Locale.ENGLISH).startsWith("multipart/form-data")) {
      throw ExceptionUtil.newBadRequest(MessageUtil.formatter(locale).msgNotMultipart(contentType));
    }
    try {
      for (Part part : request.getParts()) {
        if (part.getName() != null && !parts.containsKey(part.getName())) {
          parts.put(part.getName(), part);
        }
      }
    } catch (ServletException | IOException e) {
      // A body that is not well-formed multipart content.
      throw ExceptionUtil.badRequest(e, true);
    }
  }

  /** The names of the parts, in request order. */
  public Set<String> getNames() {
    return Collections.unmodifiableSet(parts.keySet());
  }

  public boolean has(String partName) {
    return parts.containsKey(partName);
  }

  /** The part content as text (charset of the part, default UTF-8), or null when absent. */
  public String getStringParameter(String partName) {
    Part part = parts.get(partName);
    if (part == null) {
      return null;
    }
    try (InputStream in = part.getInputStream()) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      for (int n; (n = in.read(buffer)) != -1;) {
        out.write(buffer, 0, n);
      }
      return new String(out.toByteArray(), charset(part.getContentType()));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** The file name the client gave for a file part, or null (absent part, or not a file). */
  public String getFileName(String partName) {
    Part part = parts.get(partName);
    return (part == null) ? null : part.getSubmittedFileName();
  }

  /** The part content, or null when the part is absent. */
  public InputStream getInputStream(String partName) {
    Part part = parts.get(partName);
    try {
      return (part == null) ? null : part.getInputStream();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** The content type of the part, or null (absent part, or none given). */
  public String getContentType(String partName) {
    Part part = parts.get(partName);
    return (part == null) ? null : part.getContentType();
  }

  /** The size of the part content in bytes, or -1 when the part is absent. */
  public long getSize(String partName) {
    Part part = parts.get(partName);
    return (part == null) ? -1 : part.getSize();
  }

  /** True when the part was sent as a file (it has a file name). */
  public boolean isFile(String partName) {
    return getFileName(partName) != null;
  }

  private static Charset charset(String contentType) {
    if (contentType != null) {
      for (String param : contentType.split(";")) {
        String p = param.trim();
        if (p.toLowerCase(Locale.ENGLISH).startsWith("charset=")) {
          try {
            return Charset.forName(p.substring(8).replace("\"", "").trim());
          } catch (RuntimeException e) {
            break;
          }
        }
      }
    }
    return StandardCharsets.UTF_8;
  }
}
