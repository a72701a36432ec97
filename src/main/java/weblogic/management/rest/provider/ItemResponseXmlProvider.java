package weblogic.management.rest.provider;

import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

import weblogic.management.rest.common.ItemResponse;

@Provider
@Produces(MediaType.APPLICATION_XML)
public class ItemResponseXmlProvider
  extends BaseProvider<ItemResponse>
{
  /**
   * Constructor
   */
  public ItemResponseXmlProvider()
  {
    // Registers this provider to write ItemResponse entities when the client asks for
    // application/xml.
    super(ItemResponse.class, MediaType.APPLICATION_XML_TYPE);
  }

  /**
   * Returns the content to be rendered
   * @param response The response object
   * @return The content to be rendered
   */
  @Override
  public String getContent(ItemResponse response)
  {
    // Produces XML of the root, showing the item originally attached to body.
    return response.toXML();
  }

}
