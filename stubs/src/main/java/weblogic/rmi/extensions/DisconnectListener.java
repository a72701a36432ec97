// Stand-in for the host application server: DisconnectListener, with the members this project calls.
package weblogic.rmi.extensions;

public interface DisconnectListener {
}
