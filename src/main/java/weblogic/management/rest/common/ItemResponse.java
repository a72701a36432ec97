package weblogic.management.rest.common;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.utils.JsonUtil;

/**
 * The JSON response document when a resource returns a single item.
 */
public class ItemResponse extends BaseResponse
{
  /**
   * The item
   */
  private JSONObject item = new JSONObject();

  /**
   * Constructor
   */
  public ItemResponse ()
  {
    super();
    JsonUtil.put(body, "item", item);
  }

  /**
   * Returns the item
   * @return the item
   */
  public JSONObject getItem ()
  {
    return item;
  }

  /**
   * Sets the item
   * @param value the item
   */
  public void setItem (JSONObject value)
  {
    item = value;
    JsonUtil.put(body, "item", item);
  }

}
