// Stand-in for the host application server: DisconnectEvent, with the members this project calls.
package weblogic.rmi.extensions;

public class DisconnectEvent {
}
