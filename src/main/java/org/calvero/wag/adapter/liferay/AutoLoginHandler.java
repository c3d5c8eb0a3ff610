/*
 * Decides on each Liferay auto-login attempt whether to log in the user named by a request
 * attribute, and returns the credentials for that login. The checks run in order. An already
 * authenticated request, a missing name or a failed synchronization each end with null, and
 * Liferay then skips the auto-login. Subclasses supply synchronizeUserData, which maps the name to
 * a Liferay user ID.
 */
package org.calvero.wag.adapter.liferay;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.security.auto.login.BaseAutoLogin;
import com.liferay.portal.kernel.util.PortalUtil;

import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.calvero.logging.Logger2;
import org.calvero.wag.adapter.liferay.internal.LogSupport;

/**
 * Automatically logs in the user named in the request, in case no user is authenticated in Liferay yet.
 * The user data gets synchronized with Liferay before the login.
 */
public abstract class AutoLoginHandler extends BaseAutoLogin {

  @Override
  protected String[] doLogin( HttpServletRequest request, HttpServletResponse response ) throws Exception {
    if (isAuthenticated(request)) {
      getLogger().debugf("[%s] User is already authenticated", LogSupport.PFWAGLR0011);
      return null;
    }
    String username = getUsername(request);
    if (username == null) {
      getLogger().debugf("[%s] No username in request", LogSupport.PFWAGLR0007);
      return null;
    }
    getLogger().debugf("[%s] About to synchronize user data of '%s'", LogSupport.PFWAGLR0012, username);
	Long userId = synchronizeUserData(request, username);
    if (userId == null) {
      getLogger().infof("[%s] Failed to get/create/update user '%s'", LogSupport.PFWAGLR0008, username);
      return null;
    }
    if (getLogger().isDebugEnabled()) {
      getLogger().debugf("[%s] Auto-Login for '%s' (%d)", LogSupport.PFWAGLR0009, username, userId);
    }
    // The user ID goes first, a fresh random UUID serves as the password, and "false" marks that
    // password as not encrypted.
    return new String[] {userId.toString(), UUID.randomUUID().toString(), "false"};
  }

  /**
   * Must return null when the user can't be got, created or updated; null ends the login without
   * credentials.
   */
  protected abstract Long synchronizeUserData( HttpServletRequest request, String username );

  protected String getUsername( HttpServletRequest request ) {
    // When the attribute is absent this returns null and no login happens.
    return (String) request.getAttribute("org_calvero_wag_user_loginname");
  }

  protected boolean isAuthenticated( final HttpServletRequest request ) {
    try {
      return PortalUtil.getUser(request) != null;
    }
    catch (PortalException ex) {
      getLogger().infof(ex, "[%s] Checking if user is authenticated failed. Assuming not authenticated.", LogSupport.PFWAGLR0010);
      return false;
    }
  }
  
  private Logger2 getLogger() {
	return LogSupport.getComponentLogger();   
  }
}
