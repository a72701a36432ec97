// Stand-in for the host application server: ConnectListener, with the members this project calls.
package weblogic.rmi.extensions;

public interface ConnectListener {
}
