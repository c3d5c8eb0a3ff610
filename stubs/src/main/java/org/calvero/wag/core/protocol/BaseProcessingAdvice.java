package org.calvero.wag.core.protocol;

/**
 * Stand-in for WAG core: what an event asks the guard to do.
 */
public enum BaseProcessingAdvice {
  LOGIN, APP_LOGOUT
}
