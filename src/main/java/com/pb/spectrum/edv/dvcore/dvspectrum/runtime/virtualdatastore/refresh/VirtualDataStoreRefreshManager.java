/*
 * Declares how virtual data stores are refreshed: every store of one type, with the type given as
 * an enum or as its string form, or a single store by name.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.runtime.virtualdatastore.refresh;

import com.pb.spectrum.edv.dvcore.dvcommon.datastore.VirtualDataStoreType;
import com.pb.spectrum.edv.dvcore.dvspectrum.runtime.virtualdatastore.VirtualDataStoreRuntimeException;

public interface VirtualDataStoreRefreshManager {

    public void refreshAllVDS(VirtualDataStoreType vdsType) throws VirtualDataStoreRuntimeException;

    /**
     * Takes the type's name as text, for callers such as REST endpoints that receive it from a
     * path.
     */
    public void refreshAllVDS(String virtualDataStoreType) throws VirtualDataStoreRuntimeException;

    public void refreshVDS(String vdsName) throws VirtualDataStoreRuntimeException;

}
