package com.pb.spectrum.edv.dvcore.dvcommon;

/**
 * Thrown when the data virtualization configuration can't be read or lacks what is asked for.
 */
public class DataFederationConfigException extends Exception {

  private static final long serialVersionUID = 1L;

  public DataFederationConfigException(String message) {
    super(message);
  }

  public DataFederationConfigException(String message, Throwable cause) {
    super(message, cause);
  }
}
