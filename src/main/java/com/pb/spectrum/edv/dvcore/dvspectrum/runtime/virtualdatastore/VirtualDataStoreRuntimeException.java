package com.pb.spectrum.edv.dvcore.dvspectrum.runtime.virtualdatastore;

/**
 * Thrown when a virtual data store runtime operation fails; the code names the error.
 */
public class VirtualDataStoreRuntimeException extends Exception {

  private static final long serialVersionUID = 1L;

  private final String code;

  public VirtualDataStoreRuntimeException(String code, String message) {
    super(message);
    this.code = code;
  }

  public VirtualDataStoreRuntimeException(String code, String message, Throwable cause) {
    super(message, cause);
    this.code = code;
  }

  public String getCode() {
    return code;
  }
}
