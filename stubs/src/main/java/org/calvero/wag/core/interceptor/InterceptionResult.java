package org.calvero.wag.core.interceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for WAG core: whether a request may go on, and with which request and response.
 */
public class InterceptionResult {
  private final boolean continueProcessing;
  private final HttpServletRequest httpRequest;
  private final HttpServletResponse httpResponse;

  public InterceptionResult( final boolean continueProcessing, final HttpServletRequest httpRequest,
                             final HttpServletResponse httpResponse ) {
    this.continueProcessing = continueProcessing;
    this.httpRequest = httpRequest;
    this.httpResponse = httpResponse;
  }

  public boolean continueProcessing() {
    return continueProcessing;
  }

  public HttpServletRequest getHttpRequest() {
    return httpRequest;
  }

  public HttpServletResponse getHttpResponse() {
    return httpResponse;
  }
}
