package org.calvero.wag.adapter.liferay.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.calvero.logging.Logger2;
import org.calvero.logging.LoggerFactoryProvider;
import org.calvero.wag.adapter.liferay.LiferayProperties;
import org.calvero.wag.adapter.liferay.internal.LogSupport;
import org.junit.Test;

/**
 * Liferay's properties as WAG settings, and WAG's logging into Liferay's log.
 */
public class LiferayBridgeTest {

  @Test
  public void liferayPropertiesServeThePortalProperties() throws Exception {
    LiferayStandIns.install(null);
    final LiferayProperties properties = new LiferayProperties();
    assertEquals("http://localhost:9000/idp/logout", properties.getValue("wag.idp.logout.url"));
    assertTrue(properties.getNames().contains("auth.login.portlet.name"));
    assertFalse(properties.isEmpty());
    final File empty = File.createTempFile("portal-ext", ".properties");
    empty.deleteOnExit();
    LiferayStandIns.install(empty.getPath());
    assertTrue(new LiferayProperties().isEmpty());
  }

  @Test
  public void componentLoggerWritesIntoLiferaysLog() {
    final Logger2 componentLogger = LogSupport.getComponentLogger();
    final List<String> messages = new ArrayList<>();
    final Handler handler = new Handler() {
      @Override
      public void publish( final LogRecord record ) {
        // getMessage gives the record's raw message, so each expected text shows that formatting
        // happened before the record reached java.util.logging.
        messages.add(record.getMessage());
      }

      @Override
      public void flush() {
      }

      @Override
      public void close() {
      }
    };
    // The local variable keeps the weakly held logger, and with it the added handler, alive for
    // the test.
    final Logger liferayLog = Logger.getLogger("org.calvero.wag.liferay");
    liferayLog.addHandler(handler);
    try {
      componentLogger.infof("[%s] written", LogSupport.PFWAGLR0001);
      // The factory from the provider is asked for the same logger name, so this warning must
      // reach the same handler.
      LoggerFactoryProvider.getLoggerFactory().getLogger("org.calvero.wag.liferay").logWarning("{0} formatted", "template");
    }
    finally {
      // Removing the handler keeps it out of the log output of later tests.
      liferayLog.removeHandler(handler);
    }
    assertEquals(Arrays.asList("[PFWAGLR0001] written", "template formatted"), messages);
  }
}
