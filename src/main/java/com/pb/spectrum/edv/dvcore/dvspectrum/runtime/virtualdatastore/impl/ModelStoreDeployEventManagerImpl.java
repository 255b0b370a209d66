package com.pb.spectrum.edv.dvcore.dvspectrum.runtime.virtualdatastore.impl;

import com.pb.spectrum.api.event.ProductEventException;
import com.pb.spectrum.api.event.ProductEventManager;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.DeployAction;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.ProductEventPayload;
import com.pb.spectrum.edv.dvcore.dvspectrum.runtime.virtualdatastore.ModelStoreDeployEventManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.runtime.virtualdatastore.VDSDeploymentProductEvent;

/**
 * This class triggers the deployment and undeployment of a model store.
 */
public class ModelStoreDeployEventManagerImpl implements ModelStoreDeployEventManager {

  private ProductEventManager productEventManager;

  public void setProductEventManager(
      ProductEventManager productEventManager) {
    this.productEventManager = productEventManager;
  }

  /**
   * Builds the VDSDeploymentProductEvent payload with deploy action with required data.
   *
   * @param vdsName DV config name
   * @param productEventPayload product event payload
   * @throws ProductEventException Product event exception
   */
  @Override
  public void dispatchDeployEvent(String vdsName, ProductEventPayload productEventPayload)
      throws ProductEventException {
    // A new event is built for every call and never reused.
    VDSDeploymentProductEvent productEvent = new VDSDeploymentProductEvent();

    productEvent.setVdsName(vdsName);
    productEvent.setAction(DeployAction.deploy);
    productEvent.setProductEventPayload(productEventPayload);
    // The payload travels inside the event. The listener passes it unchanged to
    // deployVirtualDataStore, paired with this name.
    productEventManager.dispatchSynch(productEvent);
  }

  /**
   * Builds the VDSDeploymentProductEvent payload with undeploy action.
   *
   * @param vdsName DV config name
   * @throws ProductEventException Proudct event exception
   */
  @Override
  public void dispatchUnDeployEvent(String vdsName) throws ProductEventException {
    VDSDeploymentProductEvent productEvent = new VDSDeploymentProductEvent();
    // Undeploy events carry no payload; the listener uses only the name.
    productEvent.setAction(DeployAction.undeploy);
    productEvent.setVdsName(vdsName);
    productEventManager.dispatchSynch(productEvent);
  }

}
