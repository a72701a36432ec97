// Stand-in for the host application server: the servlet filter that makes the request's authenticated
// user (HttpServletRequest.getRemoteUser()) the identity of the thread serving it (CurrentUser) for the
// request's duration; unauthenticated requests run as the kernel identity. Map it after the security
// constraint so that the container has authenticated the user.
package weblogic.servlet.internal;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import weblogic.security.internal.CurrentUser;

public class SubjectFilter implements Filter {
  @Override
  public void init(FilterConfig filterConfig) throws ServletException {
  }

  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
      throws IOException, ServletException {
    String user = request instanceof HttpServletRequest ? ((HttpServletRequest) request).getRemoteUser() : null;
    String previous = CurrentUser.set(user);
    try {
      chain.doFilter(request, response);
    } finally {
      CurrentUser.set(previous);
    }
  }

  @Override
  public void destroy() {
  }
}
