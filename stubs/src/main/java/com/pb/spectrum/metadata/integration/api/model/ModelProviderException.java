// Stand-in for the hosting platform's metadata integration API.
package com.pb.spectrum.metadata.integration.api.model;

/**
 * Thrown when a model provider call fails.
 */
public class ModelProviderException extends Exception {

  private static final long serialVersionUID = 1L;

  public ModelProviderException(Throwable cause) {
    super(cause);
  }
}
