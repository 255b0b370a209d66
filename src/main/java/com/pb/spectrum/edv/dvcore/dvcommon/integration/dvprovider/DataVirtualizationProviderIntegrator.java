package com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider;

import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.ProductEventPayload;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.TransformationMetadata;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;

import java.util.Map;
import java.util.Properties;

/**
 * The data federation engine that virtual data stores are deployed on.
 */
public interface DataVirtualizationProviderIntegrator {

  /** Deploys the views of the payload as the named virtual data store. */
  void deployVirtualDataStore(String vdsName, ProductEventPayload payload)
      throws DataFederationEngineException;

  /** Removes the named virtual data store from the engine. */
  void undeployVirtualDataStore(String vdsName) throws DataFederationEngineException;

  /** Opens a connection to the named deployed store, failing when it can't. */
  void connect(String vdsName, Properties properties) throws DataFederationEngineException;

  /** Runs the SQL over the given views and gives at most maxRows rows. */
  VirtualDataStoreResults fetchPreviewResults(String sql, int maxRows,
      Map<String, DataSourceInfo> dataSources, View... views) throws DataFederationEngineException;

  /** Gives the SQL query of a mapping, limited to limit rows when limit is above 0. */
  String createQuery(TransformationMetadata metadata, long limit)
      throws DataFederationEngineException;
}
