package com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider;

/**
 * Thrown when the data federation engine fails a call.
 */
public class DataFederationEngineException extends Exception {

  private static final long serialVersionUID = 1L;

  public DataFederationEngineException(String message) {
    super(message);
  }

  public DataFederationEngineException(String message, Throwable cause) {
    super(message, cause);
  }
}
