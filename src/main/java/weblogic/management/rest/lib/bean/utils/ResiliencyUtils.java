package weblogic.management.rest.lib.bean.utils;

/**
 * Retries work that may time out, within a total time budget.
 */
public class ResiliencyUtils {

  /** Time limits in milliseconds; 0 means none (for maxWait: a single attempt). */
  public static class ResiliencyConfig {
    private int maxWait;
    private int connectTimeout;
    private int readTimeout;

    public ResiliencyConfig() {
    }

    /** The total time to keep retrying. */
    public ResiliencyConfig maxWait(int millis) {
      this.maxWait = millis;
      return this;
    }

    public int maxWait() {
      return maxWait;
    }

    /** The limit for opening one connection. */
    public ResiliencyConfig connectTimeout(int millis) {
      this.connectTimeout = millis;
      return this;
    }

    public int connectTimeout() {
      return connectTimeout;
    }

    /** The limit for one attempt to get its answer. */
    public ResiliencyConfig readTimeout(int millis) {
      this.readTimeout = millis;
      return this;
    }

    public int readTimeout() {
      return readTimeout;
    }

    @Override
    public String toString() {
      return "ResiliencyConfig[maxWait=" + maxWait + ", connectTimeout=" + connectTimeout + ", readTimeout="
          + readTimeout + "]";
    }
  }

  /** One attempt of some work. */
  public interface ResilientWorker {
    /** True when the work is done; false when the attempt timed out and may be tried again. */
    boolean doWork(ResiliencyConfig rc, long startTime) throws Exception;

    String getDescription();
  }

  private static final long RETRY_PAUSE_MILLIS = 100;

  /**
   * Tries the work until it is done or rc's max wait is used up; false when it gave up. A failure
   * the work throws ends the tries and is thrown.
   */
  public static boolean doResilientWork(ResiliencyConfig rc, ResilientWorker w) throws Exception {
    // Every attempt gets this same startTime, the start of the whole budget, not the start of that
    // attempt.
    long startTime = System.currentTimeMillis();
    while (true) {
      if (w.doWork(rc, startTime)) {
        return true;
      }
      long elapsed = System.currentTimeMillis() - startTime;
      // Gives up at once without a config or with maxWait 0, so only one attempt is made. Also
      // gives up when the next pause would reach the budget: with maxWait 1000 and 950 ms used,
      // 950 + 100 >= 1000, so no further try starts.
      if (rc == null || rc.maxWait() <= 0 || elapsed + RETRY_PAUSE_MILLIS >= rc.maxWait()) {
        return false;
      }
      Thread.sleep(RETRY_PAUSE_MILLIS);
    }
  }
}
