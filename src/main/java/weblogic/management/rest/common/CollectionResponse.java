package weblogic.management.rest.common;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.utils.JsonUtil;

/**
 * The JSON response document when a resource returns a collection.
 */
public class CollectionResponse extends BaseResponse
{
  /**
   * The items array
   */
  private JSONArray items = new JSONArray();

  /**
   * Constructor
   */
  public CollectionResponse ()
  {
    super();
    // Subclasses must add their section to body after super() has created it; the items array is
    // shared by reference, so addItem needs no re-put.
    JsonUtil.put(body, "items", items);
  }

  /**
   * Add an item to the collection
   */
  public void addItem (JSONObject item)
  {
    items.put(item);
  }

  /**
   * Returns the specified item
   * @param name The item name
   * @return The item
   */
  public JSONObject getItem (String name)
  {
    for (int i=0; i<items.length(); i++)
    {
      try
      {
        // Items without a "name" are skipped.
        JSONObject item = (JSONObject) items.get(i);
        if (name.equals(item.getString("name")))
        {
          // Returns the first match only; a null name throws.
          return item;
        }
      }
      catch (JSONException e)
      {
        continue;
      }
    }

    return null;
  }

}
