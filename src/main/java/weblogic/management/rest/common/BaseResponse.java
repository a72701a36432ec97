package weblogic.management.rest.common;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.utils.JsonUtil;

import weblogic.management.rest.utils.HtmlUtils;
import weblogic.management.rest.utils.XmlUtils;

/**
 * Base class for JSON response documents
 */
public class BaseResponse
{
  /**
   * The JSON root
   */
  private JSONObject response;

  /**
   * The body section of the response
   */
  protected JSONObject body = new JSONObject();

  /**
   * The messages section of the response
   */
  private JSONArray messages = new JSONArray();

  /**
   * Constructor
   */
  public BaseResponse ()
  {
    // The root holds references to body and messages, so later changes to either field's contents
    // show up in every rendering without rebuilding the root.
    response = new JSONObject();
    JsonUtil.put(response, "body", body);
    JsonUtil.put(response, "messages", messages);
  }

  /**
   * Adds a message to the response. Each message has a severity level.
   * @param severity The severity
   * @param messageStr The message text
   */
  public void addMessage (MessageSeverity severity, String messageStr)
  {
    JSONObject message = new JSONObject();
    // Stores the enum constant name, such as "WARNING"; a null severity throws here.
    JsonUtil.put(message, "severity", severity.toString());
    JsonUtil.put(message, "message", messageStr);
    // Messages keep insertion order; duplicates are kept as separate entries.
    messages.put(message);
  }

  /**
   * Returns the response as JSON
   * @return The JSON string
   */
  public String toJSON ()
  {
    return response.toString();
  }

  /**
   * Returns the response as XML
   * @return The XML string
   */
  public String toXML ()
  {
    return XmlUtils.toXML(response);
  }

  /**
   * Returns the response in HTML
   * @return The HTML string
   */
  public String toHTML ()
  {
    return HtmlUtils.toHTML(response);
  }

}
