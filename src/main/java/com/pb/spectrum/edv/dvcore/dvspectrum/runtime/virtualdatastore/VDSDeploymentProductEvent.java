package com.pb.spectrum.edv.dvcore.dvspectrum.runtime.virtualdatastore;

import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.DeployAction;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.ProductEventPayload;

import java.io.Serializable;

/**
 * This has details of virtual data store name and action (deploy/undeploy).
 */
public class VDSDeploymentProductEvent implements Serializable {

  /**
   * The event is Serializable because listeners receive it as Serializable. Changing this value
   * makes Java reject instances serialized under the old one.
   */
  private static final long serialVersionUID = 1L;

  /**
   * vdsName.
   */
  private String vdsName;

  /**
   * Holds the ProductEventPayload required for vds deployment.
   */
  private ProductEventPayload productEventPayload;

  /**
   * Holds the action user wants.
   */
  private DeployAction action;

  /**
   * Gets vds name.
   *
   * @return vds name
   */
  public String getVdsName() {
    return vdsName;
  }

  /**
   * Sets vds name.
   *
   * @param vdsName name of the virtual data store
   */
  public void setVdsName(String vdsName) {
    this.vdsName = vdsName;
  }

  /**
   * Gets action.
   *
   * @return action
   */
  public DeployAction getAction() {
    return action;
  }

  /**
   * Sets action.
   *
   * @param action action
   */
  public void setAction(DeployAction action) {
    this.action = action;
  }

  /**
   * Gets product Event Payload.
   *
   * @return product Event Payload
   */
  public ProductEventPayload getProductEventPayload() {
    return productEventPayload;
  }

  /**
   * Sets product Event Payload.
   *
   * @param productEventPayload productEventPayload
   */
  public void setProductEventPayload(ProductEventPayload productEventPayload) {
    this.productEventPayload = productEventPayload;
  }

}
