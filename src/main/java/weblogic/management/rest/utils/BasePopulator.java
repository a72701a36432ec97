package weblogic.management.rest.utils;

import javax.servlet.http.HttpServletRequest;

/** 
 * Baseclass to use when you need create a worker to populate a response.
 * The worker holds the state to populate the response.
 */
public abstract class BasePopulator implements Runnable { 
  /**
   * getResult returns null until a subclass calls setResult, typically from run().
   */
  private FetchedItemResult result;
  private HttpServletRequest request;
  /**
   * Stays false when the single-argument constructor is used.
   */
  private boolean fullFormat;

  protected BasePopulator(HttpServletRequest request) {
    this.request = request;
  }

  protected BasePopulator(HttpServletRequest request, boolean fullFormat) {
    this.request = request;
    this.fullFormat = fullFormat;
  }

  protected void setResult(FetchedItemResult result) {
    this.result = result;
  }

  @Override
  public abstract void run();

  public FetchedItemResult getResult() {
    return this.result;
  }

  protected boolean fullFormat() {
    return fullFormat;
  }

  protected HttpServletRequest getRequest() {
    return request;
  }
}
