package org.calvero.wag.core.event;

import org.calvero.wag.core.protocol.BaseProcessingAdvice;

/**
 * Stand-in for WAG core: an event for the guard to handle.
 */
public class ExecutionEvent {
  private final EventTarget target;
  private final BaseProcessingAdvice advice;

  public ExecutionEvent( final EventTarget target, final BaseProcessingAdvice advice ) {
    this.target = target;
    this.advice = advice;
  }

  public EventTarget getTarget() {
    return target;
  }

  public BaseProcessingAdvice getAdvice() {
    return advice;
  }
}
