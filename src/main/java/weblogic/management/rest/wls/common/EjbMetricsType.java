/*
 * String labels for the EJB kinds metrics are reported by: entity, stateless, stateful, singleton
 * and message driven.
 */
package weblogic.management.rest.wls.common;

public class EjbMetricsType {
	public static final String ENTITY = "entity";
	public static final String STATELESS = "stateless";
	public static final String STATEFUL = "stateful";
	public static final String SINGLETON = "singleton";
	public static final String MESSAGE_DRIVEN = "message driven";
}
