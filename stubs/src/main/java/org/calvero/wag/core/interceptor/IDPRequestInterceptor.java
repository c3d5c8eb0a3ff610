package org.calvero.wag.core.interceptor;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for WAG core: takes the IDP's (IDentity Provider's) answer, the user it vouches for.
 */
public class IDPRequestInterceptor {
  /**
   * Session attribute holding the login name of the user the IDP vouched for.
   */
  public static final String WAG_USER = "org.calvero.wag.core:user";

  /**
   * @return <code>true</code>, if the request carried the IDP's answer and has been answered.
   */
  public boolean interceptRequest( final HttpServletRequest request, final HttpServletResponse response )
      throws IOException {
    final String user = request.getParameter("wag_user");
    if (user == null) {
      return false;
    }
    request.getSession().setAttribute(WAG_USER, user);
    final String target = request.getParameter("return");
    response.sendRedirect(target != null ? target : request.getContextPath() + "/");
    return true;
  }
}
