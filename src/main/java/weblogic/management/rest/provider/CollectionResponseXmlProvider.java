package weblogic.management.rest.provider;

import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

import weblogic.management.rest.common.CollectionResponse;

@Provider
@Produces(MediaType.APPLICATION_XML)
public class CollectionResponseXmlProvider
  extends BaseProvider<CollectionResponse>
{
  /**
   * Constructor
   */
  public CollectionResponseXmlProvider()
  {
    // Registers this provider to write CollectionResponse entities when the client asks for
    // application/xml.
    super(CollectionResponse.class, MediaType.APPLICATION_XML_TYPE);
  }

  /**
   * Returns the content to be rendered
   * @param response The response object
   * @return The content to be rendered
   */
  @Override
  public String getContent(CollectionResponse response)
  {
    // Converts the whole root object, including body and messages, into an XML string.
    return response.toXML();
  }

}
