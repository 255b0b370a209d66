package com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore;

import com.pb.spectrum.metadata.integration.api.model.info.ModelInfo;

import java.util.List;

/**
 * The models of a virtual data store, in deployment order.
 */
public class VirtualDataStoreMetaData {

  private List<ModelInfo> modelsInfo;

  public List<ModelInfo> getModelsInfo() {
    return modelsInfo;
  }

  public void setModelsInfo(List<ModelInfo> modelsInfo) {
    this.modelsInfo = modelsInfo;
  }
}
