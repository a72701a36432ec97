/*
 * Adds one key to the inherited REST constants: the string "uri".
 */
package weblogic.management.rest.wls;

public interface Constants extends org.glassfish.admin.rest.Constants {

	static final String LEGACY_PROP_LINK_URI = "uri";

}
