package com.pb.spectrum.edv.dvcore.dvspectrum.runtime.virtualdatastore;

import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.VirtualDataStoreResults;
import com.pb.spectrum.edv.dvcore.dvcommon.persistence.virtualdatastore.VirtualDataStoreDeploymentStatusEntity;
import com.pb.spectrum.edv.dvcore.dvspectrum.runtime.api.VirtualDataStoreRuntimeProvider;

import java.util.List;

/**
 * VirtualDataStoreRuntimeManager interface.
 */
public interface VirtualDataStoreRuntimeManager extends VirtualDataStoreRuntimeProvider {

  /**
   * deploys VDS.
   *
   * @param vdsName VDS Name
   * @throws VirtualDataStoreRuntimeException VirtualDataStoreRuntime Exception
   */
  void deployVirtualDataStore(String vdsName) throws VirtualDataStoreRuntimeException;

  /**
   * undeploys VDS.
   *
   * @param vdsName VDS Name
   * @throws VirtualDataStoreRuntimeException VirtualDataStoreRuntime Exception
   */
  void undeployVirtualDataStore(String vdsName) throws VirtualDataStoreRuntimeException;

  /**
   * lists all the deployed Virtual Data Stores.
   *
   * @return List of Virtual Data Stores.
   * @throws VirtualDataStoreRuntimeException VirtualDataStoreRuntime Exception
   */
  List<String> listAllDeployedVirtualDataStores() throws VirtualDataStoreRuntimeException;

  /**
   * gets Virtual Data Store Deployment Status entity.
   *
   * @param virtualDataStoreName VDS Name
   * @return VirtualDataStoreDeployStatusEntity entity
   * @throws VirtualDataStoreRuntimeException VirtualDataStoreRuntime Exception
   */
  VirtualDataStoreDeploymentStatusEntity getVirtualDataStoreDeploymentStatus(
      String virtualDataStoreName) throws VirtualDataStoreRuntimeException;

  /**
   * lists the deployment status of all the deployed Virtua data stores.
   *
   * @return List of Virtual data store entities
   * @throws VirtualDataStoreRuntimeException VirtualDataStoreRuntime
   */
  List<VirtualDataStoreDeploymentStatusEntity> listDeploymentStatus()
      throws VirtualDataStoreRuntimeException;

  /**
   * Ping Virtual Data Store.
   * It throws exception if some issue with DV instance so that we can invalidate VDS.
   *
   * @param vdsName Virtual data store name
   * @throws VirtualDataStoreRuntimeException VirtualDataStoreRuntime Exception
   */
  void pingVirtualDataStore(String vdsName) throws VirtualDataStoreRuntimeException;

  /**
   * Preview the results from Virtual Data Store for the specified query.
   *
   * @param vdsName Virtual data store name
   * @param query query
   * @return Query results in the form of VirtualDataStoreResults.
   * @throws VirtualDataStoreRuntimeException VirtualDataStoreRuntime Exception
   */
  VirtualDataStoreResults previewVirtualDataStoreResults(String vdsName, String query)
      throws VirtualDataStoreRuntimeException;

  /**
   * Deploys all the available Virtual Data Stores.
   */
  void deployAllVirtualDataStores();

  /**
   * Undeploys all the deployed Virtual Data Stores.
   */
  void undeployAllVirtualDataStores();

}
