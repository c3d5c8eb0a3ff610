package org.calvero.wag.core.event;

/**
 * Stand-in for WAG core: who an event is for, the browser (client) or the IDP (IDentity Provider).
 */
public enum EventTarget {
  CLIENT, IDP
}
