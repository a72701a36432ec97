/*
 * Sends the file behind one captured diagnostic image as a binary download. It takes the image
 * name from the last segment of the parent resource's self path and asks WLDFCapturedImageUtils
 * for the matching File. It answers with the file as an attachment, or with not found. The other
 * verbs go to the base class handlers.
 */
package weblogic.management.rest.bean.resources.custom;

import java.io.File;
import java.util.List;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import weblogic.management.rest.bean.utils.custom.WLDFCapturedImageUtils;
import weblogic.management.rest.lib.bean.resources.AbstractCustomSingletonChildResource;

public class WLDFCapturedImageContentsResource extends AbstractCustomSingletonChildResource {
  public WLDFCapturedImageContentsResource() {
    // Does nothing
  }

  @GET
  @Produces(MediaType.APPLICATION_OCTET_STREAM)
  public Response jaxrsGet() throws Exception {
    // The cast assumes the parent is a WLDFCapturedImageResource, which is the locator that
    // creates this resource.
    List<String> parentPath = ((WLDFCapturedImageResource) getParentResource()).getSelfPath();
    // The last path segment is the image name. A parent path ending in .../img gives "img".
    String imageName = parentPath.get(parentPath.size() - 1);

    File f = WLDFCapturedImageUtils.getImageContents(invocationContext(), imageName);

    // A null result, a file that is gone and a path that names a directory all lead to the
    // not-found error below.
    if (f != null && f.exists() && f.isFile()) {
      String suggestedClientFileName = f.getName();
      // The suggested download name is the file's own name on disk, which may differ from the
      // image name in the URL.
      return Response.ok(f).header("Content-Disposition", "attachment; filename=" + suggestedClientFileName).build();
    }

    throw notFound(formatter().msgNotFound(imageName));
  }

  @OPTIONS
  @Produces(MediaType.APPLICATION_JSON)
  public Response jaxrsOptions() throws Exception {
    return options();
  }

  @POST
  @Produces(MediaType.APPLICATION_JSON)
  public Response jaxrsPost() throws Exception {
    return post();
  }

  @PUT
  @Produces(MediaType.APPLICATION_JSON)
  public Response jaxrsPut() throws Exception {
    return put();
  }

  @DELETE
  @Produces(MediaType.APPLICATION_JSON)
  public Response jaxrsDelete() throws Exception {
    return delete();
  }
}
