// Stand-in for the hosting platform's event API.
package com.pb.spectrum.api.event;

/**
 * Thrown when an event can't be dispatched or a listener fails on it.
 */
public class ProductEventException extends Exception {

  private static final long serialVersionUID = 1L;

  public ProductEventException(String message, Throwable cause) {
    super(message, cause);
  }
}
