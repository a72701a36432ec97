// Stand-in for the host application server: which running servers need a restart. A running server
// keeps the values of its non-dynamic attributes (listen port and address) that it started with. When
// an activation changes one of them for a server that is up, the server's runtime records the value it
// runs with, and its RestartRequired is true while an activated value differs from a recorded one
// (until the server restarts, which makes a new runtime, or the values are activated back).
package weblogic.management.internal.domain;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import weblogic.management.configuration.ServerMBean;
import weblogic.management.internal.BeanNode;
import weblogic.management.runtime.DomainRuntimeMBean;

final class PendingRestarts implements ActivationListener {
  /** The server attributes a running server reads only when it starts. */
  static final Set<String> NON_DYNAMIC = new HashSet<>(Arrays.asList("ListenPort", "ListenAddress"));

  /** Attachment of a server runtime: the non-dynamic values it runs with that the configuration changed. */
  private static final String RUNNING_VALUES = "pendingRestarts.runningValues";

  @Override
  public void activated(Activation activation) {
    for (BeanNode server : activation.getChanged(ServerMBean.class)) {
      Set<String> changed = new HashSet<>(activation.getChangedProperties(server));
      // Only listen port and address count as needing a restart here. WebLogic has many more
      // server attributes that need one.
      changed.retainAll(NON_DYNAMIC);
      BeanNode runtime = changed.isEmpty() ? null : runtimeOf(server.getName());
      if (runtime == null) {
        continue;
      }
      BeanNode old = activation.getOld(server);
      synchronized (runtime) {
        @SuppressWarnings("unchecked")
        Map<String, Object> running = (Map<String, Object>) runtime.attachments()
            .computeIfAbsent(RUNNING_VALUES, k -> new HashMap<String, Object>());
        for (String property : changed) {
          running.putIfAbsent(property, old.get(property));
        }
        running.entrySet().removeIf(e -> Objects.equals(e.getValue(), server.get(e.getKey())));
        runtime.put("RestartRequired", !running.isEmpty());
      }
    }
  }

  /** The runtime of the server while it is up (this server's own, or the domain runtime's), else null. */
  private static BeanNode runtimeOf(String serverName) {
    StandInDomain domain = StandInDomain.get();
    if (serverName.equals(domain.getServerName())) {
      return domain.getServerRuntimeTree().getRoot();
    }
    DomainRuntimeMBean domainRuntime = domain.getDomainRuntime();
    return domainRuntime == null ? null : BeanNode.of(domainRuntime.lookupServerRuntime(serverName));
  }
}
