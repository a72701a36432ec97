package weblogic.management.rest.utils;

import org.codehaus.jettison.json.JSONObject;

/**
 * Holds the result of fetching an item in a collection.  Encapsulates a JSONObject
 * or an exception; succeeded() tells which one it is.
 */
public class FetchedItemResult {

    private JSONObject item;
    private Throwable failure;

    public FetchedItemResult(JSONObject item) {
        this.item = item;
        // Exactly one of item and failure is set; a success may still carry a null item.
        this.failure = null;
    }

    public FetchedItemResult(Throwable failure) {
        this.item = null;
        this.failure = failure;
    }

    public JSONObject getItem() {
        return this.item;
    }

    public Throwable getFailure() {
        return this.failure;
    }

    public boolean succeeded() {
        // Success is judged only by the absence of a failure, not by whether an item is present.
        return getFailure() == null;
    }
}
