package com.pb.spectrum.edv.dvcore.dvspectrum.config.api;

import com.pb.spectrum.edv.dvcore.dvcommon.DataFederationConfigException;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.VirtualDataStoreType;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.VirtualDataStore;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseView;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseViewConfiguration;
import com.pb.spectrum.metadata.integration.api.model.InternalModelConfiguration;
import com.pb.spectrum.metadata.integration.api.model.info.ModelInfo;

import java.util.List;
import java.util.Map;

/**
 * Gives the configured virtual data stores and the views of their models.
 */
public interface DataVirtualizationConfigurationProvider {

  /** Gives the named virtual data store. */
  VirtualDataStore getVirtualDataStore(String vdsName) throws DataFederationConfigException;

  /** Gives the view of the model: a base view for a physical model, a mapping view otherwise. */
  View getView(ModelInfo modelInfo) throws DataFederationConfigException;

  /** Gives the names of the virtual data stores of that type. */
  List<String> getVDSList(VirtualDataStoreType vdsType) throws DataFederationConfigException;

  /** Gives the base view of the configuration. */
  BaseView getBaseView(BaseViewConfiguration baseViewConfiguration)
      throws DataFederationConfigException;

  /** Gives the base view of each entity of an internal model, keyed by entity name. */
  Map<String, View> getBaseViews(InternalModelConfiguration internalModelConfiguration)
      throws DataFederationConfigException;
}
