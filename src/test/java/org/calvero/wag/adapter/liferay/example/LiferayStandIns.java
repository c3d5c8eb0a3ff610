package org.calvero.wag.adapter.liferay.example;

import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.util.Portal;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.Props;
import com.liferay.portal.kernel.util.PropsUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Stand-ins for the Liferay portal's own services behind PortalUtil and PropsUtil, which only a
 * running portal provides: a plain Portal that knows the signed-in user from the session, and Props
 * over a properties file. They answer only what the adapter asks.
 */
final class LiferayStandIns {

  private LiferayStandIns() {
  }

  /**
   * @param propertiesFile a file's path, or null for portal-ext.properties beside this class
   */
  static void install( final String propertiesFile ) throws IOException {
    final Properties properties = new Properties();
    // A null path reads portal-ext.properties from this class's package on the class path.
    try (InputStream in = propertiesFile == null
        ? LiferayStandIns.class.getResourceAsStream("portal-ext.properties") : new FileInputStream(propertiesFile)) {
      properties.load(in);
    }
    // Props and Portal are process-wide, so the last install serves every running server.
    PropsUtil.setProps(proxy(Props.class, (props, method, args) -> {
      // A proxy gets null, not an empty array, as the args of a call without arguments.
      if (method.getName().equals("getProperties") && args == null) {
        return properties;
      }
      // A key missing from the file gives null.
      if (method.getName().equals("get") && args.length == 1) {
        return properties.getProperty((String) args[0]);
      }
      // Any other call throws, so an unexpected use by the adapter fails loudly.
      throw new UnsupportedOperationException(method.getName());
    }));
    // setPortal is an instance setter on PortalUtil that fills its static portal.
    new PortalUtil().setPortal(proxy(Portal.class, (portal, method, args) -> {
      // getSession(false) means asking for the user never creates a session. No session, or no
      // USER_ID in it, means no user.
      if (method.getName().equals("getUser") && args[0] instanceof HttpServletRequest) {
        final HttpSession session = ((HttpServletRequest) args[0]).getSession(false);
        final Object userId = session == null ? null : session.getAttribute(ExamplePortal.USER_ID);
        // The user answers only getUserId, with the Long held in the session.
        return userId == null ? null : proxy(User.class, (user, userMethod, userArgs) -> {
          if (userMethod.getName().equals("getUserId")) {
            return userId;
          }
          throw new UnsupportedOperationException(userMethod.getName());
        });
      }
      throw new UnsupportedOperationException(method.getName());
    }));
  }

  private static <T> T proxy( final Class<T> type, final InvocationHandler handler ) {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
  }
}
