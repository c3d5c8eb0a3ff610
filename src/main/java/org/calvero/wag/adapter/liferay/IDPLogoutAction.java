/*
 * Runs as a Liferay event action and hands the logout to the LogoutHandler that an earlier filter
 * stored under the logout callback request attribute.
 * WebApplicationGuardIntegrationFilter.attachLogoutHandler binds that handler so that it sends an
 * IDP logout event.
 */
package org.calvero.wag.adapter.liferay;

import com.liferay.portal.kernel.events.Action;
import com.liferay.portal.kernel.events.ActionException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.calvero.logging.Logger2;
import org.calvero.wag.adapter.liferay.internal.Constants;
import org.calvero.wag.adapter.liferay.internal.LogSupport;

public class IDPLogoutAction extends Action {

  public IDPLogoutAction() {
    getLogger().debugf("[%s] Instantiated %s", LogSupport.PFWAGLR0015, IDPLogoutAction.class.getName());
  }

  @Override
  public void run( final HttpServletRequest request, final HttpServletResponse response ) throws ActionException {
    final Object object = request.getAttribute(Constants.LOGOUT_CALLBACK);
    // A missing attribute fails instanceof, and so does a value of another type, so the action
    // then only logs.
    if (object instanceof LogoutHandler) {
      getLogger().debugf("[%s] Found WAG logout handler", LogSupport.PFWAGLR0013);
      ((LogoutHandler) object).logout(request, response);
      return;
    }
    getLogger().debugf("[%s] No WAG logout handler found", LogSupport.PFWAGLR0014);
  }
  
  private Logger2 getLogger() {
	return LogSupport.getComponentLogger();   
  }
}
