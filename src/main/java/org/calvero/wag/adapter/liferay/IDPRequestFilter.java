/*
 * Liferay servlet filter that first hands each request to an IDPRequestInterceptor. It continues
 * the filter chain only when the interceptor reports the request as not yet handled. One
 * interceptor instance is created per filter and reused for every request that filter processes.
 * Subclasses can swap it by overriding getInterceptor.
 */
package org.calvero.wag.adapter.liferay;

import com.liferay.portal.kernel.servlet.BaseFilter;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.calvero.wag.adapter.liferay.internal.LogSupport;
import org.calvero.wag.core.interceptor.IDPRequestInterceptor;

/**
 * Intercepts requests going to IDP (IDentity Provider) controlled resources.
 */
public abstract class IDPRequestFilter extends BaseFilter {
  private static final String CLASS_NAME = IDPRequestFilter.class.getSimpleName();

  private final IDPRequestInterceptor interceptor = new IDPRequestInterceptor();

  @Override
  protected void processFilter( final HttpServletRequest request, final HttpServletResponse response,
                                final FilterChain filterChain ) throws Exception {
    LogSupport.getComponentLogger().debugf("[%s] IDPRequestFilter.processFilter(%s %s)", LogSupport.PFWAGLR0016, request.getMethod(), request.getRequestURI());

    // A true result ends processing here, and the rest of the chain is never called.
    final boolean alreadyHandled = getInterceptor().interceptRequest(request, response);
    if (alreadyHandled) {
      LogSupport.getComponentLogger().debugf(
          "[%s] IDPRequestFilter.processFilter(%s %s) request handled. End of filter chain processing!)", LogSupport.PFWAGLR0017, request.getMethod(), request.getRequestURI());
      return;
    }

    // BaseFilter's variant that takes the class name is what passes the request on to the next
    // filter.
    processFilter(CLASS_NAME, request, response, filterChain);
  }

  protected IDPRequestInterceptor getInterceptor() {
    return interceptor;
  }
}
