/*
 * String labels for the statement cache kinds, least recently used and fixed.
 */
package weblogic.management.rest.wls.common;

public class DataSourceStatementCacheType {
	public static final String LRU = "least recently used";
	public static final String FIXED = "fixed";
}
