/*
 * String labels for what a deployment description describes: an application, a library, or
 * unknown.
 */
package weblogic.management.rest.wls.common;

public class DeploymentDescriptionDeploymentType {
	public static final String APPLICATION = "application";
	public static final String LIBRARY = "library";
	public static final String UNKNOWN = "unknown";
}
