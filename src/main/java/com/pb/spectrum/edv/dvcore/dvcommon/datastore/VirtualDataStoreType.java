package com.pb.spectrum.edv.dvcore.dvcommon.datastore;

/**
 * Types of virtual data store.
 */
public enum VirtualDataStoreType {
  ModelStore
}
