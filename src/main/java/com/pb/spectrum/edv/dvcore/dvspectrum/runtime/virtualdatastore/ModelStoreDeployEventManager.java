package com.pb.spectrum.edv.dvcore.dvspectrum.runtime.virtualdatastore;

import com.pb.spectrum.api.event.ProductEventException;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.ProductEventPayload;

/**
 * Interface to trigger deployment and undeployment of virtual data store.
 */
public interface ModelStoreDeployEventManager {

  /**
   * Dispatches deployment event.
   *
   * @param vdsName DV config name
   * @param productEventPayload product event payload
   * @throws ProductEventException Product Event exception
   */
  void dispatchDeployEvent(String vdsName, ProductEventPayload productEventPayload)
      throws ProductEventException;

  /**
   * Dispatches Undeployment event.
   *
   * @param vdsName DV config name
   * @throws ProductEventException Product Event exception
   */
  void dispatchUnDeployEvent(String vdsName) throws ProductEventException;
}
