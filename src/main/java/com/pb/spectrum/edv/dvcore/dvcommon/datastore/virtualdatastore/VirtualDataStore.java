/*
 * Holds one virtual data store as the configuration provider reads it from the settings file. It
 * is a plain mutable bean with no checks, so any field stays null until set.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore;

import com.pb.spectrum.edv.dvcore.dvcommon.datastore.VirtualDataStoreType;

/**
 * A configured virtual data store: its name, type and the models it holds.
 */
public class VirtualDataStore {

  /**
   * Matched with exact, case-sensitive equals by the configuration provider's lookup of a store by
   * name.
   */
  private String name;

  /**
   * Compared by identity with the requested type when the provider lists stores.
   */
  private VirtualDataStoreType type;

  private VirtualDataStoreMetaData metaData;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public VirtualDataStoreType getType() {
    return type;
  }

  public void setType(VirtualDataStoreType type) {
    this.type = type;
  }

  public VirtualDataStoreMetaData getMetaData() {
    return metaData;
  }

  public void setMetaData(VirtualDataStoreMetaData metaData) {
    this.metaData = metaData;
  }
}
