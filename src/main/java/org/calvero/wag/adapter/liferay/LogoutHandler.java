package org.calvero.wag.adapter.liferay;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A function to handle the logout procedure for a given request.
 */
@FunctionalInterface
public interface LogoutHandler {

  /**
   * Cleanup for logout.
   * 
   * @param request the HTTP servlet request
   * @param response the HTTP servlet response
   */
  void logout( final HttpServletRequest request, final HttpServletResponse response );
}
