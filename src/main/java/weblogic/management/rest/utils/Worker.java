/*
 * Base for tasks handed to WorkManagerUtils: a subclass computes a result for an identity in
 * doWork, and run records the outcome in a WorkResult that callers read once the work has
 * finished.
 */
package weblogic.management.rest.utils;

import javax.servlet.http.HttpServletRequest;

public abstract class Worker<Identity,Result> implements Runnable {
    private WorkResult<Identity,Result> result;
    private HttpServletRequest request;

    protected Worker(HttpServletRequest request, Identity identity) {
        this.request = request;
        this.result = new WorkResult<Identity,Result>(identity);
    }

    protected abstract Result doWork(Identity identity) throws Exception;

    @Override
    public void run() {
        try {
            // Marked before doWork, so a worker still in progress reads as started but not done.
            result.start();
            result.succeeded(doWork(result.getIdentity()));
        }
        catch (Throwable t) { result.failed(t); }
    }

    public WorkResult<Identity, Result> getResult() { return result; }

    protected HttpServletRequest getRequest() { return request; }
}
