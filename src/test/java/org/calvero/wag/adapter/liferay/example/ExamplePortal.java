package org.calvero.wag.adapter.liferay.example;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;

import java.io.IOException;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.DispatcherType;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.calvero.wag.adapter.liferay.AutoLoginHandler;
import org.calvero.wag.adapter.liferay.IDPLogoutAction;
import org.calvero.wag.adapter.liferay.IDPRequestFilter;
import org.calvero.wag.adapter.liferay.WebApplicationGuardIntegrationFilter;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * The portal's part, done on embedded Jetty as a Liferay portal does it: the adapter's filters in
 * front of the portal, its auto-login hook and its logout action. One servlet stands in for the
 * portal itself.
 */
public class ExamplePortal {
  /**
   * Session attribute holding the id of the user signed in to the portal.
   */
  static final String USER_ID = "USER_ID";

  // java.util.logging holds loggers weakly, so the level set in main is kept by this reference.
  private static final Logger ADAPTER_LOG = Logger.getLogger("org.calvero");

  /**
   * Listens on the port given by -Dport (8080 unless given), with the properties file named by the
   * first argument, else portal-ext.properties beside this class.
   */
  public static void main( final String[] args ) throws Exception {
    ADAPTER_LOG.setLevel(Level.FINE);
    // The root logger's handlers pass only INFO and above unless set otherwise, so without this
    // loop the adapter's FINE records would still be dropped.
    for (final Handler handler : Logger.getLogger("").getHandlers()) {
      handler.setLevel(Level.FINE);
    }
    final Server server = createServer(Integer.getInteger("port", 8080), args.length > 0 ? args[0] : null);
    server.start();
    server.join();
  }

  /**
   * Installs the process-wide Props and Portal before the server starts its filters, so a later
   * call replaces them for every server already built. Port 0 takes any free port.
   */
  public static Server createServer( final int port, final String propertiesFile ) throws IOException {
    LiferayStandIns.install(propertiesFile);
    final Server server = new Server(port);
    final ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
    // Filters run in the order they were added, so the IDP's answer is taken before the guard sees
    // the request. Forwards and includes pass unfiltered.
    context.addFilter(IDPFilter.class, "/wag/idp/*", EnumSet.of(DispatcherType.REQUEST));
    context.addFilter(GuardFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
    context.addServlet(PortalServlet.class, "/");
    server.setHandler(context);
    return server;
  }

  public static class IDPFilter extends IDPRequestFilter {
    private static final Log LOG = LogFactoryUtil.getLog(IDPFilter.class);

    @Override
    protected Log getLog() {
      return LOG;
    }
  }

  public static class GuardFilter extends WebApplicationGuardIntegrationFilter {
  }

  /**
   * The portal's user directory: a login name gets the same id each time.
   */
  public static class UserDirectory extends AutoLoginHandler {
    private static final Map<String, Long> USERS = new ConcurrentHashMap<>();
    /**
     * Ids are kept for the whole JVM: the first name seen gets 20100 and the next 20101, whichever
     * servlet or server asks.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(20100);

    @Override
    protected Long synchronizeUserData( final HttpServletRequest request, final String username ) {
      // computeIfAbsent on this map runs at most once per name, so two first logins of one name
      // share an id. The result is never null.
      return USERS.computeIfAbsent(username, name -> NEXT_ID.getAndIncrement());
    }
  }

  /**
   * Stands in for the portal: auto-login as Liferay's auto-login filter runs it, the logout with
   * its logout.events.pre action, and a plain page for any other path.
   */
  public static class PortalServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    private final AutoLoginHandler autoLogin = new UserDirectory();
    private final IDPLogoutAction logoutAction = new IDPLogoutAction();

    @Override
    protected void service( final HttpServletRequest request, final HttpServletResponse response )
        throws ServletException, IOException {
      // This creates a session even for guests, so the first response always sets the session
      // cookie.
      final HttpSession session = request.getSession();
      try {
        // Auto-login runs only until the session holds a user. credentials[0] is the user id as
        // text.
        if (session.getAttribute(USER_ID) == null) {
          final String[] credentials = autoLogin.login(request, response);
          if (credentials != null) {
            session.setAttribute(USER_ID, Long.valueOf(credentials[0]));
          }
        }
        // getRequestURI leaves out the query, so a logout with parameters matches too.
        if ("/c/portal/logout".equals(request.getRequestURI())) {
          // The action runs while the session still exists. When it has already redirected to the
          // IDP's logout, the redirect to / is skipped.
          logoutAction.run(request, response);
          session.invalidate();
          if (!response.isCommitted()) {
            response.sendRedirect("/");
          }
          return;
        }
      }
      catch (final Exception ex) {
        throw new ServletException(ex);
      }
      // This is read after auto-login, so the page names the user signed in by this same request.
      final Object userId = session.getAttribute(USER_ID);
      response.setContentType("text/plain");
      response.getWriter().println(request.getRequestURI() + " for user " + (userId != null ? userId : "guest"));
    }
  }
}
