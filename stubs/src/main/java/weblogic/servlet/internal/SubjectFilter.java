// Stand-in for the host application server: the servlet filter that makes the request's authenticated
// user (HttpServletRequest.getRemoteUser()), its roles and its Authorization header the identity of the thread
// serving it (CurrentUser) for the request's duration; unauthenticated requests run as the kernel
// identity. Map it after the security constraint so that the container has authenticated the user.
// It also serves the stand-in's own server-to-server channel (management.internal.HostChannel, under
// HostChannel.PATH): what the admin server asks of this server's runtime beans that the REST bean tree
// does not offer.
package weblogic.servlet.internal;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import weblogic.management.internal.HostChannel;
import weblogic.security.internal.CurrentUser;

public class SubjectFilter implements Filter {
  private static final String AUTHORIZATION = "Authorization";

  @Override
  public void init(FilterConfig filterConfig) throws ServletException {
  }

  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
      throws IOException, ServletException {
    HttpServletRequest http = request instanceof HttpServletRequest ? (HttpServletRequest) request : null;
    String user = http != null ? http.getRemoteUser() : null;
    String previous = CurrentUser.set(user);
    String previousAuthorization = CurrentUser.setAuthorization(http != null ? http.getHeader(AUTHORIZATION) : null);
    Set<String> roles = new HashSet<>();
    for (String role : CurrentUser.ROLES) {
      if (http != null && http.isUserInRole(role)) {
        roles.add(role);
      }
    }
    CurrentUser.setRoles(roles);
    try {
      if (http != null && response instanceof HttpServletResponse && HostChannel.isChannelRequest(http)) {
        HostChannel.serve(http, (HttpServletResponse) response);
      } else {
        chain.doFilter(request, response);
      }
    } finally {
      CurrentUser.setAuthorization(previousAuthorization);
      CurrentUser.setRoles(null);
      CurrentUser.set(previous);
    }
  }

  @Override
  public void destroy() {
  }
}
