package com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore;

import com.pb.spectrum.edv.dvcore.dvcommon.view.View;

import java.util.Map;

/**
 * Payload of an internal model: its base views keyed by source (entity) name.
 */
public class InternalModelProductEventPayload implements ProductEventPayload {

  private static final long serialVersionUID = 1L;

  private Map<String, View> viewMappedWithSourceName;

  public Map<String, View> getViewMappedWithSourceName() {
    return viewMappedWithSourceName;
  }

  public void setViewMappedWithSourceName(Map<String, View> viewMappedWithSourceName) {
    this.viewMappedWithSourceName = viewMappedWithSourceName;
  }
}
