// Stand-in for the host application server: the JMX connector provider for protocol wlx. JMXConnectorFactory
// finds it as <package>.wlx.ClientProvider for the provider package "weblogic.management.remote"; its
// connectors reach this process's in-process MBean servers by the URL path
// ([/<partition>]/jndi/weblogic.management.mbeanservers.{runtime|domainruntime|edit}) and never dial out.
package weblogic.management.remote.wlx;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorProvider;
import javax.management.remote.JMXServiceURL;

import weblogic.management.internal.jmx.InProcessJMXConnector;

public class ClientProvider implements JMXConnectorProvider {
  public static final String PROTOCOL = "wlx";

  @Override
  public JMXConnector newJMXConnector(JMXServiceURL serviceURL, Map<String, ?> environment) throws IOException {
    if (!PROTOCOL.equalsIgnoreCase(serviceURL.getProtocol())) {
      throw new MalformedURLException("Protocol not " + PROTOCOL + ": " + serviceURL.getProtocol());
    }
    return new InProcessJMXConnector(serviceURL);
  }
}
