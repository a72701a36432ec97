package weblogic.management.rest.provider;

import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

import weblogic.management.rest.common.CollectionResponse;

@Provider
@Produces(MediaType.TEXT_HTML)
public class CollectionResponseHtmlProvider
  extends BaseProvider<CollectionResponse>
{
  /**
   * Constructor
   */
  public CollectionResponseHtmlProvider()
  {
    // Registers this provider to write CollectionResponse entities when the client asks for
    // text/html.
    super(CollectionResponse.class, MediaType.TEXT_HTML_TYPE);
  }

  /**
   * Returns the content to be rendered
   * @param response The response object
   * @return The content to be rendered
   */
  @Override
  public String getContent(CollectionResponse response)
  {
    // Renders the whole root object, including body and messages, as HTML.
    return response.toHTML();
  }

}
