/*
 * String labels for data source scope, global or application.
 */
package weblogic.management.rest.wls.common;

public class DataSourceScopeType {
	public static final String GLOBAL = "global";
	public static final String APPLICATION = "application";
}
