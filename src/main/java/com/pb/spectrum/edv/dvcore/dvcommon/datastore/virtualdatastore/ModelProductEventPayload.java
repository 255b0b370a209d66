package com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore;

import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;

import java.util.List;
import java.util.Map;

/**
 * Payload of the views of a model store, in deployment order, and their data sources by unique ID.
 */
public class ModelProductEventPayload implements ProductEventPayload {

  private static final long serialVersionUID = 1L;

  private List<View> views;

  private Map<String, DataSourceInfo> dataSources;

  public List<View> getViews() {
    return views;
  }

  public void setViews(List<View> views) {
    this.views = views;
  }

  public Map<String, DataSourceInfo> getDataSources() {
    return dataSources;
  }

  public void setDataSources(Map<String, DataSourceInfo> dataSources) {
    this.dataSources = dataSources;
  }
}
