// Stand-in for the hosting platform's persistence API.
package com.pb.spectrum.api.persistence;

/**
 * Thrown when the database fails.
 */
public class PersistenceException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public PersistenceException(Throwable cause) {
    super(cause);
  }
}
