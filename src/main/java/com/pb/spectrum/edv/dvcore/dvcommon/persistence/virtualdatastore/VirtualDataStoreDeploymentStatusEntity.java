/*
 * Carries one row of the VDS_DEPLOYMENT_STATUS table between the status store and its callers. The
 * store name is the row's key, the status is stored by its enum name, and the description is free
 * text.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.persistence.virtualdatastore;

import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.DeployStatus;

/**
 * The recorded deployment status of a virtual data store.
 */
public class VirtualDataStoreDeploymentStatusEntity {

  private String vdsName;

  private DeployStatus status;

  private String statusDescription;

  /**
   * Leaves every field null, to be filled through the setters.
   */
  public VirtualDataStoreDeploymentStatusEntity() {
  }

  /**
   * The status store's row mapper uses this constructor, passing the three columns in table order.
   */
  public VirtualDataStoreDeploymentStatusEntity(String vdsName, DeployStatus status,
      String statusDescription) {
    this.vdsName = vdsName;
    this.status = status;
    this.statusDescription = statusDescription;
  }

  public String getVdsName() {
    return vdsName;
  }

  public void setVdsName(String vdsName) {
    this.vdsName = vdsName;
  }

  public DeployStatus getStatus() {
    return status;
  }

  public void setStatus(DeployStatus status) {
    this.status = status;
  }

  public String getStatusDescription() {
    return statusDescription;
  }

  public void setStatusDescription(String statusDescription) {
    this.statusDescription = statusDescription;
  }
}
