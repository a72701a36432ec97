// Stand-in for the host application server: ManagementException, with the members this project calls.
package weblogic.management;

public class ManagementException extends Exception {
}
