package weblogic.management.rest.provider;

import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

import weblogic.management.rest.common.ItemResponse;

@Provider
@Produces(MediaType.TEXT_HTML)
public class ItemResponseHtmlProvider
  extends BaseProvider<ItemResponse>
{
  /**
   * Constructor
   */
  public ItemResponseHtmlProvider()
  {
    // Registers this provider to write ItemResponse entities when the client asks for text/html.
    super(ItemResponse.class, MediaType.TEXT_HTML_TYPE);
  }

  /**
   * Returns the content to be rendered
   * @param response The response object
   * @return The content to be rendered
   */
  @Override
  public String getContent(ItemResponse response)
  {
    // Renders the root as HTML, showing the item originally attached to body.
    return response.toHTML();
  }

}
