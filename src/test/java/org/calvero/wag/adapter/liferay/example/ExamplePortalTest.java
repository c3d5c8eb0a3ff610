/*
 * Runs the example portal end to end through Jetty's in-memory LocalConnector. Each test calls
 * start, then sends raw HTTP/1.1 requests through send and checks the status, the Location header
 * or the body. send replays the session cookie, so the requests of one test share one portal
 * session. It also waits on a semaphore that a listener releases once per completed request, so
 * each check sees the portal's work finished. The @After method stops the server made by the last
 * start.
 */
package org.calvero.wag.adapter.liferay.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.calvero.wag.adapter.liferay.AutoLoginHandler;
import org.calvero.wag.adapter.liferay.WebApplicationGuardIntegrationFilter;
import org.eclipse.jetty.server.HttpChannel;
import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.After;
import org.junit.Test;

/**
 * The jobs, run through the example portal as a browser and the IDP would use it.
 */
public class ExamplePortalTest {
  /**
   * Every guest redirect to the IDP is expected to start with this, followed by the
   * percent-encoded URL the browser asked for.
   */
  private static final String IDP_LOGIN = "http://localhost:9000/idp/login?return=";
  private static final String IDP_ANSWER = "/wag/idp/callback?wag_user=alice&return=http%3A%2F%2Flocalhost%2Fc%2Fportal%2Flogin";

  /**
   * An HTTP response as the connector wrote it.
   */
  private static final class Response {
    private final int status;
    private final String headers;
    private final String content;

    /**
     * The status is read from characters 9 to 12 of the status line, so "HTTP/1.1 302 Found" gives
     * 302. headers keeps everything up to the CRLF before the blank line, so every header line is
     * preceded by "\r\n", which get's pattern relies on.
     */
    Response( final String raw ) {
      final int end = raw.indexOf("\r\n\r\n");
      status = Integer.parseInt(raw.substring(9, 12));
      headers = raw.substring(0, end + 2);
      content = raw.substring(end + 4);
    }

    /**
     * Gives the first header with exactly this name (case counts), up to the end of its line, or
     * null when the header is absent.
     */
    String get( final String name ) {
      final Matcher matcher = Pattern.compile("\r\n" + name + ": ([^\r]*)").matcher(headers);
      return matcher.find() ? matcher.group(1) : null;
    }
  }

  private Server server;
  private LocalConnector connector;
  /**
   * Holds the name=value part of the last Set-Cookie. It is replaced whenever the portal starts a
   * new session, as after an invalidated one.
   */
  private String cookie;
  /**
   * Starts with no permits and gains one per completed exchange.
   */
  private final Semaphore handled = new Semaphore(0);

  private void start( final String propertiesFile ) throws Exception {
    // Port 0 lets Jetty choose a free port for its own connector. The tests never use it and talk
    // only through the LocalConnector.
    server = ExamplePortal.createServer(0, propertiesFile);
    connector = new LocalConnector(server);
    connector.addBean(new HttpChannel.Listener() {
      @Override
      public void onComplete( final Request request ) {
        handled.release();
      }
    });
    server.addConnector(connector);
    server.start();
  }

  @After
  public void stop() throws Exception {
    // Stays null in a test that never calls start.
    if (server != null) {
      server.stop();
    }
  }

  private Response send( final String method, final String target, final String... headers ) throws Exception {
    // HTTP/1.1 requires the Host header, and Content-Length 0 gives even a POST an empty body the
    // server need not wait for.
    String request = method + " " + target + " HTTP/1.1\r\nHost: localhost\r\nContent-Length: 0\r\n";
    if (cookie != null) {
      request += "Cookie: " + cookie + "\r\n";
    }
    for (final String header : headers) {
      request += header + "\r\n";
    }
    // The extra CRLF ends the header block. getResponse returns the response as soon as it is
    // written, which can be before the request has completed.
    final Response response = new Response(connector.getResponse(request + "\r\n"));
    // The portal may go on after the response has been written, as it does on logout.
    assertTrue(handled.tryAcquire(10, TimeUnit.SECONDS));
    if (response.get("Set-Cookie") != null) {
      cookie = response.get("Set-Cookie").split(";")[0];
    }
    return response;
  }

  private void signInAlice() throws Exception {
    start(null);
    send("GET", IDP_ANSWER);
    // The guard lets the signed-in session through and auto-login gives alice an id, so "20"
    // matches any id counted up from 20100.
    assertTrue(send("GET", "/c/portal/login").content.startsWith("/c/portal/login for user 20"));
  }

  @Test
  public void guardSortsRequestsOfGuests() throws Exception {
    start(null);
    // The root page needs no sign-in, so a guest reaches the portal.
    assertEquals("/ for user guest\n", send("GET", "/").content);
    assertEquals(IDP_LOGIN + "http%3A%2F%2Flocalhost%2Fc%2Fportal%2Flogin", send("GET", "/c/portal/login").get("Location"));
    assertEquals(IDP_LOGIN + "http%3A%2F%2Flocalhost%2Fhome%3Fp_p_id%3Dcom_liferay_login_web_portlet_LoginPortlet",
        send("GET", "/home?p_p_id=com_liferay_login_web_portlet_LoginPortlet").get("Location"));
    // The login portlet URL that redirects on GET reaches the portal as a guest on POST.
    assertEquals("/home for user guest\n", send("POST", "/home?p_p_id=com_liferay_login_web_portlet_LoginPortlet").content);
    final Response ajax = send("GET", "/c/portal/login", "X-Requested-With: XMLHttpRequest");
    // A script's request gets 401 and a body naming the login event instead of the IDP redirect.
    assertEquals(401, ajax.status);
    assertTrue(ajax.content.contains("LOGIN"));
    final Response post = send("POST", "/c/portal/login");
    assertEquals(302, post.status);
    assertEquals("http://localhost/c/portal/login", post.get("Location"));
  }

  @Test
  public void guardLetsSignedInUserThroughUntilTheIDPLogsOut() throws Exception {
    signInAlice();
    assertTrue(send("GET", "/home").content.startsWith("/home for user 20"));
    // The IDP's logout call gets an empty 200, and the following request finds the user gone.
    final Response logout = send("GET", "/?wag_logout=1");
    assertEquals(200, logout.status);
    assertEquals("", logout.content);
    assertEquals("/ for user guest\n", send("GET", "/").content);
  }

  @Test
  public void guardRejectsWithoutInterceptor() throws Exception {
    final File properties = File.createTempFile("portal-ext", ".properties");
    properties.deleteOnExit();
    // Only the logout URL is set, so the guard's initialization lacks wag.idp.login.url.
    Files.write(properties.toPath(), "wag.idp.logout.url=http://localhost:9000/idp/logout\n".getBytes("UTF-8"));
    start(properties.getPath());
    // Without a usable guard, the login page is refused with 403 while other pages still reach the
    // portal.
    assertEquals(403, send("GET", "/c/portal/login").status);
    assertEquals("/ for user guest\n", send("GET", "/").content);
    server.stop();

    // start replaces server, so @After stops only this second server, and the first one is stopped
    // just above.
    start(null);
    assertEquals(302, send("GET", "/c/portal/login").status);
    // Looks up the guard filter's instance in the running context and destroys it, leaving the
    // server up.
    for (final FilterHolder holder : ((ServletContextHandler) server.getHandler()).getServletHandler().getFilters()) {
      if (holder.getFilter() instanceof WebApplicationGuardIntegrationFilter) {
        holder.getFilter().destroy();
      }
    }
    assertEquals(403, send("GET", "/c/portal/login").status);
  }

  @Test
  public void portalLogoutLogsOutAtTheIDP() throws Exception {
    signInAlice();
    // A signed-in user's portal logout ends at the IDP's logout URL from the properties.
    assertEquals("http://localhost:9000/idp/logout", send("GET", "/c/portal/logout").get("Location"));
    assertEquals("/ for user guest\n", send("GET", "/").content);
    // A second logout, now as a guest, only redirects back to the portal root, which Jetty writes
    // as an absolute URL.
    assertEquals("http://localhost/", send("GET", "/c/portal/logout").get("Location"));
  }

  @Test
  public void autoLoginNeedsUnauthenticatedNamedAndSynchronizedUser() throws Exception {
    LiferayStandIns.install(null);
    final Map<String, Object> attributes = new HashMap<>();
    // One proxy is both request and session: getSession returns the proxy itself, and every other
    // call returns the map's entry for its first argument, so request and session attributes share
    // the map.
    final HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {HttpServletRequest.class, HttpSession.class},
        (proxy, method, args) -> method.getName().equals("getSession") ? proxy : attributes.get(args[0]));
    final AutoLoginHandler directory = new ExamplePortal.UserDirectory();
    // Without a login name, login returns null.
    assertNull(directory.login(request, null));
    attributes.put("org_calvero_wag_user_loginname", "bob");
    final String[] credentials = directory.login(request, null);
    // The third credential is "false", the flag Liferay's auto-login reads as whether the password
    // is encrypted.
    assertEquals("false", credentials[2]);
    final AutoLoginHandler failing = new AutoLoginHandler() {
      @Override
      protected Long synchronizeUserData( final HttpServletRequest request, final String username ) {
        return null;
      }
    };
    // When synchronizeUserData gives null, login returns null as well.
    assertNull(failing.login(request, null));
    attributes.put(ExamplePortal.USER_ID, Long.valueOf(credentials[0]));
    assertNull(directory.login(request, null));
  }

  @Test
  public void idpRequestFilterEndsTheChainOnlyForTheIDPAnswer() throws Exception {
    start(null);
    final Response answer = send("GET", IDP_ANSWER);
    assertEquals(302, answer.status);
    // The IDP's answer is answered with a redirect to its return URL and does not reach the
    // portal.
    assertEquals("http://localhost/c/portal/login", answer.get("Location"));
    // Any other path under /wag/idp passes on to the portal.
    assertEquals("/wag/idp/other for user guest\n", send("GET", "/wag/idp/other").content);
  }
}
