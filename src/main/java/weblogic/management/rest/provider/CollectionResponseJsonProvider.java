package weblogic.management.rest.provider;

import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

import weblogic.management.rest.common.CollectionResponse;

@Provider
@Produces(MediaType.APPLICATION_JSON)
public class CollectionResponseJsonProvider
  extends BaseProvider<CollectionResponse>
{
  /**
   * Constructor
   */
  public CollectionResponseJsonProvider()
  {
    // Registers this provider to write CollectionResponse entities when the client asks for
    // application/json.
    super(CollectionResponse.class, MediaType.APPLICATION_JSON_TYPE);
  }

  /**
   * Returns the content to be rendered
   * @param response The response object
   * @return The content to be rendered
   */
  @Override
  public String getContent(CollectionResponse response)
  {
    // Serializes the whole root object with the body and messages sections as one JSON string.
    return response.toJSON();
  }

}
