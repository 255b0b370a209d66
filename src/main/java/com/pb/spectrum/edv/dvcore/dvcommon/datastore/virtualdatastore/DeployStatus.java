package com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore;

/**
 * Deployment status of a virtual data store.
 */
public enum DeployStatus {
  Deployed, NotDeployed, Error
}
