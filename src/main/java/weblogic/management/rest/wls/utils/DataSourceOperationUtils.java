/*
 * Runs one administrative action (test, shrink, reset, statement-cache clear, start, shutdown,
 * suspend or resume) against every runtime instance of a JDBC data source and reports one result
 * per server. Each public method supplies an anonymous DataSourceOperationHelper whose doOperation
 * makes the single runtime call. The shared doWork finds the runtimes for the request and bean,
 * wraps each in a DataSourceOperationWorker, and hands the workers to WorkManagerUtils.doWork with
 * the serial flag. For any action but test, a worker first asks the runtime whether the action is
 * allowed, and records the runtime state instead of acting when it is not.
 */
package weblogic.management.rest.wls.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.glassfish.admin.rest.debug.DebugLogger;

import weblogic.j2ee.descriptor.wl.JDBCDataSourceBean;
import weblogic.management.rest.utils.WorkManagerUtils;
import weblogic.management.rest.utils.WorkResult;
import weblogic.management.rest.utils.Worker;
import weblogic.management.runtime.JDBCDataSourceRuntimeMBean;

public class DataSourceOperationUtils
{
  private static final DebugLogger DEBUG = DebugLogger.getDebugLogger(DataSourceOperationUtils.class);

  /**
   * Per-server outcome filled in by a worker. The server name is fixed at construction, testResult
   * is set only by the test action, and state is set only together with isIncompatibleState when
   * the runtime refuses the action.
   */
  public static class OperationResult
  {
    private String server;
    private String testResult;
    private boolean isIncompatibleState = false;
    private String state;

    private OperationResult(String server) {
      this.server = server;
    }

    public String getServer() {
      return server;
    }

    public String getTestResult() {
      return testResult;
    }

    public void setTestResult(String val) {
      this.testResult = val;
    }

    public boolean isIncompatibleState() {
      return isIncompatibleState;
    }

    public String getState() {
      return state;
    }

    /**
     * Private, so only the worker in this class can flag a refusal; it keeps the runtime's state
     * at the moment of the check so the caller sees which state blocked the action.
     */
    private void setIncompatibleState(String state) {
      this.isIncompatibleState = true;
      this.state = state;
    }
  }

  public static List<WorkResult<String, OperationResult>> test(HttpServletRequest request, JDBCDataSourceBean dataSourceBean, boolean serial) throws Exception {
    DataSourceOperationHelper helper = new DataSourceOperationHelper("Test")
    {
      @Override
      protected void doOperation(JDBCDataSourceRuntimeMBean dataSourceRuntime, OperationResult result) throws Exception {
        String testResult = dataSourceRuntime.testPool();
        // testPool's return value is copied only when non-null, so a null return leaves testResult
        // null, as it is for every other action.
        if (testResult != null) {
          result.setTestResult(testResult);
        }
      }
    };
    return helper.doWork(request, dataSourceBean, serial);
  }

  public static List<WorkResult<String, OperationResult>> shrink(HttpServletRequest request, JDBCDataSourceBean dataSourceBean, boolean serial) throws Exception {
    DataSourceOperationHelper helper = new DataSourceOperationHelper("Shrink")
    {
      @Override
      protected void doOperation(JDBCDataSourceRuntimeMBean dataSourceRuntime, OperationResult result) throws Exception {
        dataSourceRuntime.shrink();
      }
    };
    return helper.doWork(request, dataSourceBean, serial);
  }

  public static List<WorkResult<String, OperationResult>> reset(HttpServletRequest request, JDBCDataSourceBean dataSourceBean, boolean serial) throws Exception {
    DataSourceOperationHelper helper = new DataSourceOperationHelper("Reset")
    {
      @Override
      protected void doOperation(JDBCDataSourceRuntimeMBean dataSourceRuntime, OperationResult result) throws Exception {
        dataSourceRuntime.reset();
      }
    };
    return helper.doWork(request, dataSourceBean, serial);
  }

  public static List<WorkResult<String, OperationResult>> clearStatementCache(HttpServletRequest request, JDBCDataSourceBean dataSourceBean, boolean serial) throws Exception {
    // "Clear" is the exact string passed to isOperationAllowed for the statement-cache action.
    DataSourceOperationHelper helper = new DataSourceOperationHelper("Clear")
    {
      @Override
      protected void doOperation(JDBCDataSourceRuntimeMBean dataSourceRuntime, OperationResult result) throws Exception {
        dataSourceRuntime.clearStatementCache();
      }
    };
    return helper.doWork(request, dataSourceBean, serial);
  }

  public static List<WorkResult<String, OperationResult>> start(HttpServletRequest request, JDBCDataSourceBean dataSourceBean, boolean serial) throws Exception {
    DataSourceOperationHelper helper = new DataSourceOperationHelper("Start")
    {
      @Override
      protected void doOperation(JDBCDataSourceRuntimeMBean dataSourceRuntime, OperationResult result) throws Exception {
        dataSourceRuntime.start();
      }
    };
    return helper.doWork(request, dataSourceBean, serial);
  }

  public static List<WorkResult<String, OperationResult>> shutdown(HttpServletRequest request, JDBCDataSourceBean dataSourceBean, boolean serial) throws Exception {
    DataSourceOperationHelper helper = new DataSourceOperationHelper("Shutdown")
    {
      @Override
      protected void doOperation(JDBCDataSourceRuntimeMBean dataSourceRuntime, OperationResult result) throws Exception {
        dataSourceRuntime.shutdown();
      }
    };
    return helper.doWork(request, dataSourceBean, serial);
  }

  public static List<WorkResult<String, OperationResult>> suspend(HttpServletRequest request, JDBCDataSourceBean dataSourceBean, boolean serial) throws Exception {
    DataSourceOperationHelper helper = new DataSourceOperationHelper("Suspend")
    {
      @Override
      protected void doOperation(JDBCDataSourceRuntimeMBean dataSourceRuntime, OperationResult result) throws Exception {
        dataSourceRuntime.suspend();
      }
    };
    return helper.doWork(request, dataSourceBean, serial);
  }

  public static List<WorkResult<String, OperationResult>> resume(HttpServletRequest request, JDBCDataSourceBean dataSourceBean, boolean serial) throws Exception {
    DataSourceOperationHelper helper = new DataSourceOperationHelper("Resume")
    {
      @Override
      protected void doOperation(JDBCDataSourceRuntimeMBean dataSourceRuntime, OperationResult result) throws Exception {
        dataSourceRuntime.resume();
      }
    };
    return helper.doWork(request, dataSourceBean, serial);
  }

  /**
   * Template shared by the public actions: operation is both the name given to isOperationAllowed
   * and the marker that lets "Test" bypass that check.
   */
  private static abstract class DataSourceOperationHelper
  {
    private String operation;

    public DataSourceOperationHelper(String operation) {
      this.operation = operation;
    }

    protected abstract void doOperation(JDBCDataSourceRuntimeMBean dataSourceRuntime, OperationResult result) throws Exception;

    /**
     * Returns an empty list, never null, when there are no runtimes; otherwise one entry per
     * runtime, e.g. a data source deployed to two servers yields two results.
     */
    public List<WorkResult<String, OperationResult>> doWork(HttpServletRequest request, JDBCDataSourceBean dataSourceBean, boolean serial) throws Exception {
      List<WorkResult<String, DataSourceOperationUtils.OperationResult>> results = new ArrayList<>();
      JDBCDataSourceRuntimeMBean[] dataSourceRuntimes = DataSourceUtils.getJDBCDataSourceRuntimes(request, dataSourceBean);
      if (dataSourceRuntimes == null || dataSourceRuntimes.length == 0) {
        return results;
      }

      Collection<DataSourceOperationUtils.DataSourceOperationWorker> workers = new ArrayList<>();
      for (JDBCDataSourceRuntimeMBean dataSourceRuntime : dataSourceRuntimes) {
        // The runtime's parent name is the server key for both the worker and its OperationResult.
        String server = dataSourceRuntime.getParent().getName();
        workers.add(new DataSourceOperationUtils.DataSourceOperationWorker(request, dataSourceRuntime, server) {
          @Override
          protected DataSourceOperationUtils.OperationResult doWork(String server) throws Exception {
            DataSourceOperationUtils.OperationResult result = new DataSourceOperationUtils.OperationResult(server);
            // Test runs whatever the state; any other action checks isOperationAllowed first, so
            // e.g. a resume against a runtime whose state disallows it returns a result with
            // isIncompatibleState true and that state, and the runtime is not called.
            if (!operation.equals("Test") && !this.dataSourceRuntime.isOperationAllowed(operation)) {
              result.setIncompatibleState(this.dataSourceRuntime.getState());
            } else {
              doOperation(this.dataSourceRuntime, result);
            }
            return result;
          }
        });
      }

      // Results are read only after this call returns; serial is passed through unchanged, and the
      // loop below follows the order in which workers were added, which is the order of the
      // runtimes array.
      WorkManagerUtils.doWork(workers, request, serial);
      for (DataSourceOperationUtils.DataSourceOperationWorker worker : workers) {
        results.add(worker.getResult());
      }
      return results;
    }
  }

  /**
   * Worker keyed by server name that carries the runtime to act on; the field is package-visible
   * so the anonymous subclass in doWork can read it.
   */
  private static abstract class DataSourceOperationWorker extends Worker<String, DataSourceOperationUtils.OperationResult>
  {
    JDBCDataSourceRuntimeMBean dataSourceRuntime;

    private DataSourceOperationWorker(HttpServletRequest request, JDBCDataSourceRuntimeMBean dataSourceRuntime, String serverName) {
      super(request, serverName);
      this.dataSourceRuntime = dataSourceRuntime;
    }
  }
}
