/*
 * String labels for kinds of application-bindable resources: JMS destinations, JMS connection
 * factories, resource adapters and EJBs.
 */
package weblogic.management.rest.wls.common;

public class ApplicationBindableType {
	public static final String DESTINATION = "jms destination";
	public static final String CONNECTION_FACTORY = "jms connection factory";
	public static final String RESOURCE_ADAPTER = "resource adapter";
	public static final String EJB = "ejb";
}
