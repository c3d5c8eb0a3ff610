/*
 * Liferay servlet filter that sorts each request into pass-through, redirect or interception by
 * the WAG request interceptor. The choice depends on authentication, the login path and IDP logout
 * detection. The interceptor is built in init and released in destroy; it stays null when
 * configuration fails, and any request that needs it is then refused with 403. Requests that pass
 * interception get a logout handler attached, which IDPLogoutAction later runs. Protected no-op
 * hooks wrap the filter pass, the rest of the chain and the interceptor call.
 */
package org.calvero.wag.adapter.liferay;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.servlet.BaseFilter;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.PropsUtil;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.calvero.bif.configuration.ConfigurationException;
import org.calvero.bif.configuration.IConfigSettings;
import org.calvero.servlet.ServletUtil;
import org.calvero.wag.adapter.liferay.internal.Constants;
import org.calvero.wag.adapter.liferay.internal.LogSupport;
import org.calvero.wag.core.IntegrationSupport;
import org.calvero.wag.core.event.EventTarget;
import org.calvero.wag.core.event.ExecutionEvent;
import org.calvero.wag.core.interceptor.InterceptionResult;
import org.calvero.wag.core.interceptor.WebApplicationGuardRequestInterceptor;
import org.calvero.wag.core.protocol.BaseProcessingAdvice;
import org.calvero.web.UniformResourceLocator;

/**
 * Integrates WAG (Web Application Guard) in Liferay.
 */
public abstract class WebApplicationGuardIntegrationFilter extends BaseFilter {
  /**
   * Used here only to tell AJAX requests apart on the login path.
   */
  private static final ServletUtil SRVU = ServletUtil.current();
  private static final Log LOG = LogFactoryUtil.getLog(WebApplicationGuardIntegrationFilter.class);
  private static final String CLASS_NAME = WebApplicationGuardIntegrationFilter.class.getSimpleName();

  /**
   * Returned by getLiferayLoginURIPath and getLiferayLogoutURIPath and compared with
   * getRequestURI, which includes any context path and excludes the query string.
   */
  private static final String DEFAULT_LOGIN_URI_PATH = "/c/portal/login";
  private static final String DEFAULT_LOGOUT_URI_PATH = "/c/portal/logout";

  /**
   * Null before init, after a failed initialization and after destroy.
   */
  private WebApplicationGuardRequestInterceptor wagInterceptor;

  public WebApplicationGuardIntegrationFilter() {
    super();
    logInfo("[%s] %s instance created.", LogSupport.PFWAGLR0002, getClass().getName());
  }

  @Override
  public void processFilter( final HttpServletRequest request, final HttpServletResponse response,
                             final FilterChain filterChain ) throws Exception {
    // The hook runs before the enabled check, so it sees every request. Each normal return below
    // makes one postFilterProcessing call, while an exception skips that call.
    preFilterProcessing(request, response);
    if (!isEnabled()) {
      logDebug("(%s) WAG not enabled - so simply passing this request to the next filter", CLASS_NAME);
      processNextFilter(request, response, filterChain);
      postFilterProcessing(request, response);
      return;
    }
    // An authenticated user always goes through WAG; the branches below only matter for anonymous
    // requests.
    boolean invokeWAG = isAuthenticated(request);
    if (!invokeWAG) { // case 0: User not authenticated
      // For example, an anonymous POST to /c/portal/login is redirected to its own URL, and the
      // browser comes back with a GET that case 2 sends to WAG.
      if (isLiferayIntendedLoginRequest(request)) { // case 1
        redirectToLiferayLoginURL(request, response);
        postFilterProcessing(request, response);
        return; // and stop here
      }
      else if (isLiferayLoginRequest(request)) { // case 2
        // With a null interceptor the AJAX branch is skipped, so the request reaches the null
        // check below and gets 403.
        if (SRVU.isAJAX(request) && getWagInterceptor() != null) {
          redirectToPreflightLogin(request, response); // AJAX login requests get a client side login event
          postFilterProcessing(request, response);
          return;
        }
        invokeWAG = true;
      }
      else if (isLogoutRequestFromIDP(request)) { // case 3
        // getSession(false) does not create a session, so this only reports whether one already
        // exists.
        logInfo("IDP logout request has session: %s", request.getSession(false) != null);
        invokeWAG = true;
      }
    }
    if (invokeWAG) {
      // Authenticated users, login GETs and IDP logouts all reach this check when init failed, so
      // none of them can get past WAG.
      if (getWagInterceptor() == null) {
        logWarn("[%s] WAG intercepror not properly initialized. Rejecting request with 403 for security reasons.", LogSupport.PFWAGLR0004);
        response.sendError(HttpServletResponse.SC_FORBIDDEN); // FORBIDDEN for security reasons
        postFilterProcessing(request, response);
        return;
      }
      invokeWebApplicationGuard(request, response, filterChain); // case 3, ...
      postFilterProcessing(request, response);
      return;
    }
    // Anonymous requests that are neither a login nor an IDP logout pass through without WAG.
    logDebug("(%s) Unprotected: %s %s", CLASS_NAME, request.getMethod(), request.getRequestURI()); // case 4
    processNextFilter(request, response, filterChain);
    postFilterProcessing(request, response);
  }

  @Override
  public void init( final FilterConfig filterConfig ) {
    // A configuration error is logged and leaves the interceptor null instead of failing filter
    // startup; other exceptions from initialize propagate.
    initWagInterceptor();
    super.init(filterConfig);
  }

  @Override
  public void destroy() {
    // Release comes first; it does nothing when init has already left the interceptor null.
    releaseWagInterceptor();
    super.destroy();
  }

  protected void processNextFilter( final HttpServletRequest request, final HttpServletResponse response,
                                    final FilterChain filterChain ) throws Exception {
    preFilterChainProcessing(request, response);
    processFilter(CLASS_NAME, request, response, filterChain);
    postFilterChainProcessing(request, response);
  }

  protected void invokeWebApplicationGuard( final HttpServletRequest request, final HttpServletResponse response,
                                            final FilterChain filterChain ) throws Exception {
    logDebug("(%s) Invoking WAG for: %s %s", CLASS_NAME, request.getMethod(), request.getRequestURI());
    preWAGInvocation(request, response);
    // The interceptor may hand back different request and response objects, and the chain
    // continues with those. When continueProcessing is false, nothing else runs for this request.
    final InterceptionResult requestContext = getWagInterceptor().securityInterception(request, response);
    postWAGInvocation(request, response);
    if (requestContext.continueProcessing()) {
      // The handler is attached before the chain runs, so a logout triggered further down can find
      // it through IDPLogoutAction. It is set on the request passed in, not on the one in the
      // interception result.
      attachLogoutHandler(request);
      processNextFilter(requestContext.getHttpRequest(), requestContext.getHttpResponse(), filterChain);
    }
  }

  protected void initWagInterceptor() {
    // The interceptor is stored before initialize, so that releaseWagInterceptor can release the
    // half-built one when configuration fails.
    setWagInterceptor(new WebApplicationGuardRequestInterceptor());
    try {
      getWagInterceptor().initialize(determineSettings(), getClass().getClassLoader());
    }
    catch (final ConfigurationException ex) {
      logError(ex, "[%s] Failed to initialize WAG intercepror.", LogSupport.PFWAGLR0006);
      releaseWagInterceptor();
      return;
    }
    logInfo("[%s] WAG interceptor successfully initialized.", LogSupport.PFWAGLR0003);
  }

  protected void releaseWagInterceptor() {
    // A second call finds null and does nothing.
    if (getWagInterceptor() != null) {
      getWagInterceptor().release();
      setWagInterceptor(null);
      logInfo("[%s] WAG intercepror has been released.", LogSupport.PFWAGLR0005);
    }
  }

  /**
   * Redirects to the login redirect URL instead of letting the request run down the filter chain.
   */
  protected void redirectToLiferayLoginURL( final HttpServletRequest request, final HttpServletResponse response )
      throws IOException {
    // With the default getLiferayLoginRedirectURL, this is the URL of the request itself.
    final String loginURL = getLiferayLoginRedirectURL(request);
    logDebug("(%s) Redirect to login URL: %s", CLASS_NAME, loginURL);
    response.sendRedirect(loginURL);
  }

  protected void redirectToPreflightLogin( final HttpServletRequest request, final HttpServletResponse response ) {
    // Sends a LOGIN event aimed at the client instead of intercepting; callers must make sure the
    // interceptor is not null.
    final ExecutionEvent event = new ExecutionEvent(EventTarget.CLIENT, BaseProcessingAdvice.LOGIN);
    getWagInterceptor().handleEvent(request, response, event);
  }

  protected void attachLogoutHandler( final HttpServletRequest httpServletRequest ) {
    // the IDPLogoutAction expects us to provide a handler under
    // this request attribute that will be run whenever Liferay triggers its logout.
    final LogoutHandler logoutHandler = this::logoutFromIDP; // bind to our implementation
    httpServletRequest.setAttribute(Constants.LOGOUT_CALLBACK, logoutHandler);
  }

  protected void logoutFromIDP( final HttpServletRequest request, final HttpServletResponse response ) {
    // Sends an APP_LOGOUT event aimed at the IDP.
    final ExecutionEvent event = new ExecutionEvent(EventTarget.IDP, BaseProcessingAdvice.APP_LOGOUT);
    getWagInterceptor().handleEvent(request, response, event);
  }

  protected String getLiferayLoginRedirectURL( final HttpServletRequest request ) {
    return new UniformResourceLocator(request).toString(); // Use original request address for redirect
  }

  protected IConfigSettings determineSettings() {
    // Override to read WAG configuration from another source; it is called once per init.
    return new LiferayProperties();
  }

  /**
   * @return <code>true</code>, if the WAG integration is enabled.
   */
  protected boolean isEnabled() {
    // A subclass returning false turns the filter into a plain pass-through that still runs the
    // filter-level hooks.
    return true;
  }

  protected boolean isLiferayLoginRequest( final HttpServletRequest request ) {
    // Only GET counts, so a POST to the login path is left to isLiferayIntendedLoginRequest.
    if (!"GET".equalsIgnoreCase(request.getMethod())) {
      return false;
    }
    if (getLiferayLoginURIPath().equals(request.getRequestURI())) {
      return true;
    }
    final String queryString = request.getQueryString();
    // The query string only has to contain the configured portlet name as a substring, so a value
    // of abc matches the query x=zabcz. With the property unset, only the exact path matches.
    final String loginPortletName = PropsUtil.get("auth.login.portlet.name");
    if (queryString != null && loginPortletName != null) {
      return queryString.contains(loginPortletName);
    }
    return false;
  }

  protected boolean isLiferayIntendedLoginRequest( final HttpServletRequest request ) {
    // Matches only a POST to the exact login path; the query string plays no part.
    return getLiferayLoginURIPath().equals(request.getRequestURI())
        && "POST".equalsIgnoreCase(request.getMethod());
  }

  protected boolean isLiferayLogoutRequest( final HttpServletRequest request ) {
    return getLiferayLogoutURIPath().equals(request.getRequestURI());
  }

  /**
   * @return <code>true</code>, if the given request is a valid logout request from the IDP (IDentity Provider).
   */
  protected boolean isLogoutRequestFromIDP( final HttpServletRequest request ) {
    // Decided by the interceptor's integration support; without an interceptor it is none.
    return getWagInterceptor() != null && getIntegrationSupport().isLogoutFromIDP(request);
  }

  /**
   * @return <code>true</code> if a user is logged in; <code>false</code> if not - which is also in case of any
   *         exception.
   */
  protected boolean isAuthenticated( final HttpServletRequest request ) {
    try {
      // Only PortalException is caught and turned into false; other exceptions from getUser
      // propagate to processFilter.
      return PortalUtil.getUser(request) != null;
    }
    catch (final PortalException ex) {
      logInfo(ex, "Checking if user is authenticated failed. Therefore assuming not authenticated.");
      return false;
    }
  }

  /**
   * On an intercepted request the hooks run in this order: preFilterProcessing, preWAGInvocation,
   * postWAGInvocation, then preFilterChainProcessing and postFilterChainProcessing around the
   * chain, and finally postFilterProcessing. The chain pair runs only when interception lets the
   * request continue.
   */
  protected void preFilterProcessing( final HttpServletRequest request, final HttpServletResponse response ) {
    // nop - can be overridden
  }

  protected void postFilterProcessing( final HttpServletRequest request, final HttpServletResponse response ) {
    // nop - can be overridden
  }

  protected void preFilterChainProcessing( final HttpServletRequest request, final HttpServletResponse response ) {
    // nop - can be overridden
  }

  protected void postFilterChainProcessing( final HttpServletRequest request, final HttpServletResponse response ) {
    // nop - can be overridden
  }

  protected void preWAGInvocation( final HttpServletRequest request, final HttpServletResponse response ) {
    // nop - can be overridden
  }

  protected void postWAGInvocation( final HttpServletRequest request, final HttpServletResponse response ) {
    // nop - can be overridden
  }

  protected IntegrationSupport getIntegrationSupport() {
    // Throws NullPointerException when the interceptor is null, which is why
    // isLogoutRequestFromIDP checks for null first.
    return getWagInterceptor().getIntegrationSupport();
  }

  protected String getLiferayLoginURIPath() {
    return DEFAULT_LOGIN_URI_PATH;
  }

  protected String getLiferayLogoutURIPath() {
    return DEFAULT_LOGOUT_URI_PATH;
  }

  protected WebApplicationGuardRequestInterceptor getWagInterceptor() {
    return wagInterceptor;
  }

  protected void setWagInterceptor( final WebApplicationGuardRequestInterceptor wagInterceptor ) {
    this.wagInterceptor = wagInterceptor;
  }

  /**
   * Every log helper below goes through this, so overriding it redirects all of the filter's
   * logging.
   */
  protected Log getLog() {
    return LOG;
  }

  /**
   * Formatting happens only when the level is enabled. The args follow String.format rules, so a
   * literal percent sign in a message must be written as %%.
   */
  protected void logError( final String message, final Object... args ) {
    if (getLog().isErrorEnabled()) {
      getLog().error(String.format(message, args));
    }
  }

  protected void logError( final Throwable ex, final String message, final Object... args ) {
    if (getLog().isErrorEnabled()) {
      getLog().error(String.format(message, args), ex);
    }
  }

  protected void logWarn( final String message, final Object... args ) {
    if (getLog().isWarnEnabled()) {
      getLog().warn(String.format(message, args));
    }
  }

  protected void logWarn( final Throwable ex, final String message, final Object... args ) {
    if (getLog().isWarnEnabled()) {
      getLog().warn(String.format(message, args), ex);
    }
  }

  protected void logInfo( final String message, final Object... args ) {
    if (getLog().isInfoEnabled()) {
      getLog().info(String.format(message, args));
    }
  }

  protected void logInfo( final Throwable ex, final String message, final Object... args ) {
    if (getLog().isInfoEnabled()) {
      getLog().info(String.format(message, args), ex);
    }
  }

  protected void logDebug( final String message, final Object... args ) {
    if (getLog().isDebugEnabled()) {
      getLog().debug(String.format(message, args));
    }
  }

  protected void logDebug( final Throwable ex, final String message, final Object... args ) {
    if (getLog().isDebugEnabled()) {
      getLog().debug(String.format(message, args), ex);
    }
  }
}
