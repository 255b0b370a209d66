/*
 * Refreshes virtual data stores by undeploying each one whose status is Deployed and then
 * deploying it again through the runtime manager. A type-wide refresh asks the configuration
 * provider for the store names of that type and redeploys them one by one, while a single refresh
 * works on the given name only. Both collaborators are injected through setters and are used
 * without null checks, so they must be set before any refresh call.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.runtime.virtualdatastore.refresh;

import com.pb.spectrum.edv.dvcore.dvcommon.DataFederationConfigException;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.VirtualDataStoreType;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.DeployStatus;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.DVSpectrumErrorCodes;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.api.DataVirtualizationConfigurationProvider;
import com.pb.spectrum.edv.dvcore.dvspectrum.runtime.virtualdatastore.VirtualDataStoreRuntimeException;
import com.pb.spectrum.edv.dvcore.dvspectrum.runtime.virtualdatastore.VirtualDataStoreRuntimeManager;

import java.util.List;

public class VirtualDataStoreRefreshManagerImpl implements VirtualDataStoreRefreshManager {

    private DataVirtualizationConfigurationProvider dataVirtualizationConfigurationProvider;

    private VirtualDataStoreRuntimeManager virtualDataStoreRuntimeManager;

    public void setVirtualDataStoreRuntimeManager(VirtualDataStoreRuntimeManager virtualDataStoreRuntimeManager) {
        this.virtualDataStoreRuntimeManager = virtualDataStoreRuntimeManager;
    }

    public void setDataVirtualizationConfigurationProvider(DataVirtualizationConfigurationProvider dataVirtualizationConfigurationProvider) {
        this.dataVirtualizationConfigurationProvider = dataVirtualizationConfigurationProvider;
    }

    public void refreshAllVDS(VirtualDataStoreType vdsType) throws VirtualDataStoreRuntimeException {
        refresh(vdsType);
    }

    public void refreshAllVDS(String virtualDataStoreType) throws VirtualDataStoreRuntimeException {
        // valueOf needs the exact, case-sensitive constant name, and an unknown or null name fails
        // with an unchecked exception rather than VirtualDataStoreRuntimeException.
        refresh(VirtualDataStoreType.valueOf(virtualDataStoreType));
    }

    public void refreshVDS(String vdsName) throws VirtualDataStoreRuntimeException {
        // Only Deployed triggers an undeploy, so any other status goes straight to deploy.
        if (virtualDataStoreRuntimeManager.getVirtualDataStoreDeploymentStatus(vdsName).getStatus() == DeployStatus.Deployed) {
            virtualDataStoreRuntimeManager.undeployVirtualDataStore(vdsName);
        }
        virtualDataStoreRuntimeManager.deployVirtualDataStore(vdsName);
    }

    /**
     * Stores are handled in list order, and a VirtualDataStoreRuntimeException from any of them
     * passes straight out and stops the loop, leaving earlier stores redeployed and later ones
     * untouched.
     */
    private void refresh(VirtualDataStoreType vdsType) throws VirtualDataStoreRuntimeException {
        try {
            // An empty list makes the refresh a no-op.
            List<String> vdsNameList = dataVirtualizationConfigurationProvider.getVDSList(vdsType);
            for (String vdsName : vdsNameList) {
                if (virtualDataStoreRuntimeManager.getVirtualDataStoreDeploymentStatus(vdsName).getStatus() == DeployStatus.Deployed) {
                    virtualDataStoreRuntimeManager.undeployVirtualDataStore(vdsName);
                }
                virtualDataStoreRuntimeManager.deployVirtualDataStore(vdsName);
            }
        } catch (DataFederationConfigException e) {
            // The refresh error code's detail is a format template, filled with the type name so
            // the message names the type whose store list failed.
            throw new VirtualDataStoreRuntimeException(DVSpectrumErrorCodes.ModelStoreRuntimeErrorCodes.SDF_RUN_VDS_REFRESH_ERROR.name(),
                    String.format(DVSpectrumErrorCodes.ModelStoreRuntimeErrorCodes.SDF_RUN_VDS_REFRESH_ERROR.getDetail(), vdsType.toString()), e);

        }
    }

}
