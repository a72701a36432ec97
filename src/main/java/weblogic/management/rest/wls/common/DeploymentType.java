/*
 * String labels for the two kinds of deployment, application and library.
 */
package weblogic.management.rest.wls.common;

public class DeploymentType {
	public static final String APPLICATION = "application";
	public static final String LIBRARY = "library";
}
