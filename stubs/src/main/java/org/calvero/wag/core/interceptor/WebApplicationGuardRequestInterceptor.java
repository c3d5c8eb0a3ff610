package org.calvero.wag.core.interceptor;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.calvero.bif.configuration.ConfigurationException;
import org.calvero.bif.configuration.IConfigSettings;
import org.calvero.wag.core.IntegrationSupport;
import org.calvero.wag.core.event.EventTarget;
import org.calvero.wag.core.event.ExecutionEvent;
import org.calvero.wag.core.protocol.BaseProcessingAdvice;
import org.calvero.web.UniformResourceLocator;

/**
 * Stand-in for WAG core: the guard. It lets a request go on once the IDP (IDentity Provider) has
 * vouched for its session's user, and sends it to the IDP's login otherwise.
 */
public class WebApplicationGuardRequestInterceptor {
  private final IntegrationSupport integrationSupport = new IntegrationSupport();
  private String loginURL;
  private String logoutURL;

  public void initialize( final IConfigSettings settings, final ClassLoader classLoader ) throws ConfigurationException {
    loginURL = requireValue(settings, "wag.idp.login.url");
    logoutURL = requireValue(settings, "wag.idp.logout.url");
  }

  public void release() {
    loginURL = null;
    logoutURL = null;
  }

  public InterceptionResult securityInterception( final HttpServletRequest request, final HttpServletResponse response )
      throws IOException {
    final HttpSession session = request.getSession(false);
    if (integrationSupport.isLogoutFromIDP(request)) {
      if (session != null) {
        session.invalidate();
      }
      response.setStatus(HttpServletResponse.SC_OK);
      return new InterceptionResult(false, request, response);
    }
    final Object user = session == null ? null : session.getAttribute(IDPRequestInterceptor.WAG_USER);
    if (user != null) {
      request.setAttribute("org_calvero_wag_user_loginname", user);
      return new InterceptionResult(true, request, response);
    }
    final String url = new UniformResourceLocator(request).toString();
    response.sendRedirect(loginURL + "?return=" + URLEncoder.encode(url, "UTF-8"));
    return new InterceptionResult(false, request, response);
  }

  /**
   * Handles the client's LOGIN and the IDP's APP_LOGOUT; other events are ignored.
   */
  public void handleEvent( final HttpServletRequest request, final HttpServletResponse response,
                           final ExecutionEvent event ) {
    try {
      if (event.getTarget() == EventTarget.CLIENT && event.getAdvice() == BaseProcessingAdvice.LOGIN) {
        // A script can't follow a redirect to the IDP, so it is told where to log in.
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        response.setContentType("text/plain");
        response.getWriter().print("WAG event CLIENT LOGIN: " + loginURL);
      }
      else if (event.getTarget() == EventTarget.IDP && event.getAdvice() == BaseProcessingAdvice.APP_LOGOUT) {
        final HttpSession session = request.getSession(false);
        if (session != null) {
          session.removeAttribute(IDPRequestInterceptor.WAG_USER);
        }
        response.sendRedirect(logoutURL);
      }
    }
    catch (final IOException ex) {
      throw new UncheckedIOException(ex);
    }
  }

  public IntegrationSupport getIntegrationSupport() {
    return integrationSupport;
  }

  private static String requireValue( final IConfigSettings settings, final String name ) throws ConfigurationException {
    final String value = settings.getValue(name);
    if (value == null || value.trim().isEmpty()) {
      throw new ConfigurationException("Missing setting: " + name);
    }
    return value;
  }
}
