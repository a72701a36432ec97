package weblogic.management.rest.lib.utils;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.ResponseBody;
import org.glassfish.admin.rest.utils.PropertyException;
import org.glassfish.admin.rest.utils.PropertyExceptions;

/**
 * Runs one piece of configuration work inside an edit session: begin, do the work, then commit,
 * or abort when the work declines or fails.
 */
public class ConfigurationTransaction {

  /** The configuration edits of one transaction. */
  public interface TransactionContents {
    /** Does the edits; false means nothing was done (target missing or name taken). */
    boolean doWork(HttpServletRequest request, JSONObject item) throws Exception;
  }

  /** The outcome of a transaction. */
  public static class Result {
    private final boolean succeeded;
    private final Exception exception;
    private final List<String> warnings;

    public Result(boolean succeeded, Exception exception) {
      this(succeeded, exception, null);
    }

    public Result(boolean succeeded, Exception exception, List<String> warnings) {
      this.succeeded = succeeded;
      this.exception = exception;
      // A null list becomes an empty one, so report and callers can loop over warnings without a
      // null check.
      this.warnings = (warnings != null) ? warnings : new ArrayList<String>();
    }

    public boolean succeeded() {
      return succeeded;
    }

    /** The failure, or null when the work declined or succeeded. */
    public Exception getException() {
      return exception;
    }

    public List<String> getWarnings() {
      return warnings;
    }

    /** Adds this result's failures (one per property for property errors) and warnings to rb. */
    public ResponseBody report(ResponseBody rb) {
      // PropertyExceptions is tested first so each property error becomes its own failure instead
      // of one combined failure.
      if (exception instanceof PropertyExceptions) {
        for (PropertyException pe : ((PropertyExceptions) exception).getPropertyExceptions()) {
          rb.addFailure(pe);
        }
      } else if (exception != null) {
        rb.addFailure(exception);
      }
      for (String warning : warnings) {
        rb.addWarning(warning);
      }
      return rb;
    }
  }

  public ConfigurationTransaction() {
  }

  /**
   * Failures from begin, the work or commit are returned in the Result, not thrown, after an
   * abort. With saveChanges false, a successful transaction is neither committed nor aborted, so
   * an edit this helper opened stays open.
   */
  public static Result doTransaction(TransactionHelper helper, JSONObject model, TransactionContents contents,
      boolean saveChanges, boolean warnOnPropertyExceptions) throws Exception {
    List<String> warnings = new ArrayList<String>();
    try {
      helper.beginConfigurationTransaction();
      boolean done;
      try {
        done = contents.doWork(helper.getRequest(), model);
      } catch (Exception e) {
        // Only property errors are downgraded, and only when warnOnPropertyExceptions is set; any
        // other exception reaches the outer catch and aborts.
        if (!(warnOnPropertyExceptions && isPropertyException(e))) {
          throw e;
        }
        // The property errors are reported as warnings and the other changes are kept.
        addWarnings(warnings, e);
        done = true;
      }
      // Declined work is aborted and reported as a failure with no exception, which callers can
      // tell apart from an error.
      if (!done) {
        helper.abortConfigurationTransaction();
        return new Result(false, null);
      }
      if (saveChanges) {
        helper.commitConfigurationTransaction();
      }
      return new Result(true, null, warnings);
    } catch (Exception e) {
      // The abort can fail as well; its exception is dropped so the caller sees the first one.
      try {
        helper.abortConfigurationTransaction();
      } catch (Exception ignore) {
        // the original failure is the one reported
      }
      return new Result(false, e);
    }
  }

  private static boolean isPropertyException(Exception e) {
    return e instanceof PropertyException || e instanceof PropertyExceptions;
  }

  private static void addWarnings(List<String> warnings, Exception e) {
    if (e instanceof PropertyExceptions) {
      for (PropertyException pe : ((PropertyExceptions) e).getPropertyExceptions()) {
        warnings.add(message(pe));
      }
    } else {
      // The cast holds because isPropertyException let only PropertyException or
      // PropertyExceptions reach here.
      warnings.add(message((PropertyException) e));
    }
  }

  private static String message(PropertyException pe) {
    // Example: field "listenPort" with message "must be a number" gives "listenPort: must be a
    // number"; with no field, only the message.
    return (pe.getField() != null) ? pe.getField() + ": " + pe.getMessage() : pe.getMessage();
  }
}
