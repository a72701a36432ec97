/*
 * Holds the outcome of one unit of work keyed by an identity: whether it started, whether it
 * finished, and either its result or the Throwable it failed with. succeeded and failed both also
 * mark the work as started.
 */
package weblogic.management.rest.utils;

import org.glassfish.admin.rest.debug.DebugLogger;

public class WorkResult<Identity, Result> {

	private Identity identity;
	private boolean started = false;
	private boolean done = false;
	private Result result;
	private Throwable failure;
	
	private static final DebugLogger DEBUG = DebugLogger.getDebugLogger(WorkResult.class);

	public WorkResult(Identity identity) {
		this.identity = identity;
	}
	
	public void start() {
		started = true;
	}
	
	public void succeeded(Result result) {
		start();
		done = true;
		this.result = result;
	}
	
	public void failed(Throwable failure) {
		if (DEBUG.isDebugEnabled()) DEBUG.debug("WorkResult.failed", failure);
		start();
		done = true;
		this.failure = failure;
	}
	
	public Identity getIdentity() {
		return identity;
	}
	
	public Result getResult() {
		return result;
	}
	
	public Throwable getFailure() {
		return failure;
	}
	
	/**
	 * Means only that no failure was recorded, so it also reads true before the work has finished
	 * or even started.
	 */
	public boolean succeeded() {
		return getFailure() == null;
	}
	
	public boolean done() {
		return done;
	}
	
	public boolean started() {
		return started;
	}
}
