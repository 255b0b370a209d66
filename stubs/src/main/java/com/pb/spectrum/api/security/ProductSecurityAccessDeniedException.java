// Stand-in for the hosting platform's security API.
package com.pb.spectrum.api.security;

/**
 * Thrown when a permission is not held.
 */
public class ProductSecurityAccessDeniedException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public ProductSecurityAccessDeniedException(String message) {
    super(message);
  }
}
