/*
 * String labels for data source global-transaction protocols, running from two phase commit
 * through emulated and logging last resource down to one phase commit and none.
 */
package weblogic.management.rest.wls.common;

public class DataSourceGlobalTransactionsProtocolType {
	public static final String TWO_PHASE_COMMIT = "two phase commit";
	public static final String LOGGING_LAST_RESOURCE = "logging last resource";
	public static final String EMULATE_TWO_PHASE_COMMIT = "emulate two phase commit";
	public static final String ONE_PHASE_COMMIT = "one phase commit";
	public static final String NONE = "none";
}
