// Stand-in for the hosting platform's event API.
package com.pb.spectrum.api.event;

import java.io.Serializable;

/**
 * Receives the events of the classes it is registered for.
 */
public interface ProductEventListener {

  /** Handles one event. */
  void handleEvent(Serializable event) throws Exception;
}
