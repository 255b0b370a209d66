package com.pb.spectrum.edv.dvcore.dvcommon.persistence.virtualdatastore;

import java.util.List;

/**
 * Keeps the deployment status records of virtual data stores. Database failures are thrown as
 * PersistenceException.
 */
public interface VirtualDataStoreDeploymentStatusEntityManager {

  /** Gives the record of the named store, null when there is none. */
  VirtualDataStoreDeploymentStatusEntity getDeploymentStatus(String vdsName);

  /** Inserts the record, or replaces the one of the same store. */
  void persistDeploymentStatus(VirtualDataStoreDeploymentStatusEntity entity);

  /** Gives the names of the stores recorded as Deployed. */
  List<String> listDeployedVirtualDataStores();

  /** Gives every record. */
  List<VirtualDataStoreDeploymentStatusEntity> listDeploymentStatus();
}
