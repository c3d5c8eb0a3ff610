package org.calvero.wag.core;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for WAG core: tells the IDP's (IDentity Provider's) calls apart.
 */
public class IntegrationSupport {

  /**
   * @return <code>true</code>, if the request carries the IDP's logout call, the parameter wag_logout.
   */
  public boolean isLogoutFromIDP( final HttpServletRequest request ) {
    return request.getParameter("wag_logout") != null;
  }
}
