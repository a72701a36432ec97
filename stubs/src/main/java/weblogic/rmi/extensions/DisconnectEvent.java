// Stand-in for the host application server: DisconnectEvent, the base of the events told to
// DisconnectListeners when a peer goes away.
package weblogic.rmi.extensions;

public class DisconnectEvent {
  private final Throwable throwable;

  public DisconnectEvent() {
    this(null);
  }

  /** @param throwable why the peer went away, or null */
  public DisconnectEvent(Throwable throwable) {
    this.throwable = throwable;
  }

  /** Why the peer went away, or null for an orderly departure. */
  public Throwable getThrowable() {
    return throwable;
  }
}
