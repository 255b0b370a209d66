/*
 * Receives deployment events and turns each one into a call on the data virtualization integrator:
 * a deploy action passes the store name and its payload, and an undeploy action passes only the
 * name. Both setters must run before initialize, which registers this instance for
 * VDSDeploymentProductEvent with the event manager; destroy removes that registration.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.runtime.virtualdatastore;

import com.pb.spectrum.api.event.ProductEventListener;
import com.pb.spectrum.api.event.ProductEventManager;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataVirtualizationProviderIntegrator;

import java.io.Serializable;

/**
 * This is listener class which will deploy and undeploy the DV Instance based on events.
 */
public class VirtualDataStoreDeploymentEventListener implements ProductEventListener {

  /**
   * Used only by initialize and destroy to register and unregister this listener.
   */
  private ProductEventManager productEventManager;

  private DataVirtualizationProviderIntegrator dataVirtualizationProviderIntegrator;

  public void setDataVirtualizationProviderIntegrator(
      DataVirtualizationProviderIntegrator dataVirtualizationProviderIntegrator) {
    this.dataVirtualizationProviderIntegrator = dataVirtualizationProviderIntegrator;
  }

  public void setProductEventManager(ProductEventManager productEventManager) {
    this.productEventManager = productEventManager;
  }

  /**
   * Registers VDSDeploymentProductEvent class.
   */
  public void initialize() {
    // Registration is keyed by the event class, so destroy must pass the same class and the same
    // instance for the unregistration to match.
    productEventManager.registerListener(VDSDeploymentProductEvent.class, this);
  }

  /**
   * Unregisters VDSDeploymentProductEvent class.
   */
  public void destroy() {
    productEventManager.unregisterListener(VDSDeploymentProductEvent.class, this);
  }

  /**
   * Handles a VDSDeploymentProductEvent by deploying or undeploying the virtual data store.
   *
   * @param event event
   * @throws Exception exception
   */
  @Override
  public void handleEvent(Serializable event) throws Exception {
    // Events of any other type are ignored without error.
    if (event instanceof VDSDeploymentProductEvent) {
      VDSDeploymentProductEvent productEvent = (VDSDeploymentProductEvent) event;
      // A null action makes this switch throw a NullPointerException, because switching on an enum
      // value requires a non-null value.
      switch (productEvent.getAction()) {
        case deploy:
          dataVirtualizationProviderIntegrator.deployVirtualDataStore(
              productEvent.getVdsName(), productEvent.getProductEventPayload());
          break;

        case undeploy:
          dataVirtualizationProviderIntegrator
              .undeployVirtualDataStore(productEvent.getVdsName());
          break;

        // Any other DeployAction value is ignored.
        default:
          break;
      }
    }
  }
}
