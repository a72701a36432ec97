/*
 * String labels for the two data source algorithm kinds, load balancing and failover.
 */
package weblogic.management.rest.wls.common;

public class DataSourceAlgorithmType {
	public static final String LOAD_BALANCING = "load balancing";
	public static final String FAILOVER = "failover";
}
