/*
 * Manages the deployment lifecycle of named virtual data stores by combining the per-user
 * permission checks, the persisted deployment status records and two ways of reaching the engine.
 * Single-store deploy and undeploy check EXECUTE permission, read the stored status, dispatch a
 * deploy or undeploy event through the event manager, and then write the new status. Ping and
 * preview also check permission and require a Deployed status before calling the provider
 * integrator. The bulk methods skip permission checks, call the integrator directly for each
 * store, and log each store's failure before moving on to the next. Views and data sources are
 * rebuilt from configuration on every call by one shared helper, so deploy, preview and bulk
 * redeploy all see the current configuration.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.runtime.virtualdatastore.impl;

import com.pb.spectrum.api.event.ProductEventException;
import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.api.persistence.PersistenceException;
import com.pb.spectrum.api.security.ProductSecurityAccessDeniedException;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.edv.dvcore.dvcommon.DataFederationConfigException;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.DeployStatus;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.ModelProductEventPayload;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.VirtualDataStore;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataFederationEngineException;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataVirtualizationProviderIntegrator;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.VirtualDataStoreResults;
import com.pb.spectrum.edv.dvcore.dvcommon.persistence.virtualdatastore.VirtualDataStoreDeploymentStatusEntity;
import com.pb.spectrum.edv.dvcore.dvcommon.persistence.virtualdatastore.VirtualDataStoreDeploymentStatusEntityManager;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseView;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.DVSpectrumErrorCodes;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.api.DataVirtualizationConfigurationProvider;
import com.pb.spectrum.edv.dvcore.dvspectrum.runtime.virtualdatastore.ModelStoreDeployEventManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.runtime.virtualdatastore.VirtualDataStoreRuntimeException;
import com.pb.spectrum.edv.dvcore.dvspectrum.runtime.virtualdatastore.VirtualDataStoreRuntimeManager;
import com.pb.spectrum.metadata.integration.api.model.info.ModelInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every collaborator below is supplied through a setter and none is null-checked, so all five must
 * be wired before any public method runs.
 */
public class VirtualDataStoreRuntimeManagerImpl implements VirtualDataStoreRuntimeManager {
    private DataVirtualizationConfigurationProvider configurationProvider;
    private DataVirtualizationProviderIntegrator dataVirtualizationProviderIntegrator;
    private VirtualDataStoreDeploymentStatusEntityManager vdsDeploymentStatusEntityManager;
    private ProductSecurityManager productSecurityManager;
    private ModelStoreDeployEventManager modelStoreDeployEventManager;
    /**
     * Entity type passed to every permission check, so the stored name is checked as a model
     * store.
     */
    private static final String entityType = "Metadata Insights.Model Store";
    /**
     * Obtained from the runtime class, so a subclass logs under its own name.
     */
    private Log log = LogFactory.getLog(this.getClass());

    /**
     * Holds the result of getVirtualDataStoreInternals; the map is keyed by data source unique ID
     * and holds one entry per distinct source behind the views.
     */
    private static class VirtualDataStoreInternals {
        List<View> views;
        Map<String, DataSourceInfo> dataSources;
    }

    public void setProductSecurityManager(ProductSecurityManager productSecurityManager){
        this.productSecurityManager = productSecurityManager;
    }

    public void setDataVirtualizationProviderIntegrator(DataVirtualizationProviderIntegrator dataVirtualizationProviderIntegrator) {
        this.dataVirtualizationProviderIntegrator = dataVirtualizationProviderIntegrator;
    }

    public void setVdsDeploymentStatusEntityManager(VirtualDataStoreDeploymentStatusEntityManager vdsDeploymentStatusEntityManager) {
        this.vdsDeploymentStatusEntityManager = vdsDeploymentStatusEntityManager;
    }

    public void setConfigurationProvider(DataVirtualizationConfigurationProvider configurationProvider){
        this.configurationProvider = configurationProvider;
    }

    public void setModelStoreDeployEventManager(ModelStoreDeployEventManager modelStoreDeployEventManager){
        this.modelStoreDeployEventManager = modelStoreDeployEventManager;
    }

    @Override
    public void deployVirtualDataStore(String vdsName) throws VirtualDataStoreRuntimeException {
        try{
            // Permission is checked before validation, so an unauthorised caller with an empty
            // name gets the access-denied path rather than the bad-config error.
            productSecurityManager.checkPermission(vdsName, entityType, ProductSecurityPermission.EXECUTE);
            validate(vdsName);

            // Configuration is read before the status lookup, so a store whose models cannot be
            // resolved fails with a DataFederationConfigException and is recorded as Error even if
            // it was already deployed.
            VirtualDataStoreInternals vdsInternals = getVirtualDataStoreInternals(vdsName);

            try{
                VirtualDataStoreDeploymentStatusEntity entity = vdsDeploymentStatusEntityManager.getDeploymentStatus(vdsName);
                // A missing status record counts as not deployed. The already-deployed error is
                // raised before any event is built, so no deploy event goes out for a store
                // already recorded as Deployed.
                if (entity != null && entity.getStatus() == DeployStatus.Deployed) {
                    throw new VirtualDataStoreRuntimeException(DVSpectrumErrorCodes.ModelStoreRuntimeErrorCodes.SDF_RUN_VDS_ALREADY_DEPLOYED.name(),
                            String.format(DVSpectrumErrorCodes.ModelStoreRuntimeErrorCodes.SDF_RUN_VDS_ALREADY_DEPLOYED.getDetail(),vdsName));
                }

                ModelProductEventPayload modelProductEventPayload = new ModelProductEventPayload();
                modelProductEventPayload.setViews(vdsInternals.views);
                modelProductEventPayload.setDataSources(vdsInternals.dataSources);

                // Only a ProductEventException from here or from the status lookup reaches the
                // handler below; other failures propagate past it.
                modelStoreDeployEventManager.dispatchDeployEvent(vdsName, modelProductEventPayload);
            } catch(ProductEventException e){
                try{
                    // An undeploy event is sent to back out whatever the failed deploy event may
                    // have partly applied, before the deploy error is raised with the original
                    // cause.
                    modelStoreDeployEventManager.dispatchUnDeployEvent(vdsName);
                } catch(ProductEventException pee){
                    // rollback is best effort; the original failure is reported below
                }

                throw new VirtualDataStoreRuntimeException(DVSpectrumErrorCodes.ModelStoreRuntimeErrorCodes.SDF_RUN_VDS_DEPLOY_ERROR.name(),
                        String.format(DVSpectrumErrorCodes.ModelStoreRuntimeErrorCodes.SDF_RUN_VDS_DEPLOY_ERROR.getDetail(),vdsName),e);
            }

            // The status becomes Deployed only after the event dispatch returns normally, with an
            // empty description.
            VirtualDataStoreDeploymentStatusEntity vdsEntity = new VirtualDataStoreDeploymentStatusEntity(vdsName, DeployStatus.Deployed, "");
            vdsDeploymentStatusEntityManager.persistDeploymentStatus(vdsEntity);
        } catch (DataFederationConfigException | ProductSecurityAccessDeniedException e){
            // A caller refused EXECUTE leaves the persisted status as it was.
            if (!(e instanceof ProductSecurityAccessDeniedException)) {
                // The exception message is stored as the status description, so a later status
                // query shows why configuration loading failed.
                VirtualDataStoreDeploymentStatusEntity vdsEntity = new VirtualDataStoreDeploymentStatusEntity(vdsName, DeployStatus.Error, e.getMessage());
                vdsDeploymentStatusEntityManager.persistDeploymentStatus(vdsEntity);
            }
            throw new VirtualDataStoreRuntimeException(DVSpectrumErrorCodes.ModelStoreRuntimeErrorCodes.SDF_RUN_VDS_DEPLOY_ERROR.name(),
                    String.format(DVSpectrumErrorCodes.ModelStoreRuntimeErrorCodes.SDF_RUN_VDS_DEPLOY_ERROR.getDetail(),vdsName),e);
        }
    }

    /**
     * Builds one view per model of the store, in model order, plus the distinct data sources
     * behind the base views. For example, three models where two are BaseViews on a source with ID
     * A and one is another View kind give three views and a single data source A.
     */
    private VirtualDataStoreInternals getVirtualDataStoreInternals(String vdsName) throws DataFederationConfigException {
        VirtualDataStoreInternals vdsInternals = new VirtualDataStoreInternals();
        vdsInternals.dataSources = new HashMap<>();
        vdsInternals.views = new ArrayList<>();

        // Reads the current configuration on each call, so deploy and preview never reuse results
        // from an earlier call.
        VirtualDataStore vds = configurationProvider.getVirtualDataStore(vdsName);
        for (ModelInfo modelInfo : vds.getMetaData().getModelsInfo()) {
            View view = configurationProvider.getView(modelInfo);
            vdsInternals.views.add(view);

            // Views that are not BaseView contribute no data source.
            if (view instanceof BaseView){
                DataSourceInfo dataSourceInfo = ((BaseView)view).getSourceInfo();
                // The first DataSourceInfo seen for an ID is kept; later views with the same ID do
                // not replace it.
                if (!vdsInternals.dataSources.containsKey(dataSourceInfo.getUniqueID())){
                    vdsInternals.dataSources.put(dataSourceInfo.getUniqueID(), dataSourceInfo);
                }
            }
        }
        return vdsInternals;
    }

    @Override
    public void undeployVirtualDataStore(String vdsName) throws VirtualDataStoreRuntimeException {
        try{
            productSecurityManager.checkPermission(vdsName, entityType, ProductSecurityPermission.EXECUTE);
            validate(vdsName);

            VirtualDataStoreDeploymentStatusEntity entity = vdsDeploymentStatusEntityManager.getDeploymentStatus(vdsName);
            // Undeploy is allowed only from the Deployed state; a missing record, Error or
            // NotDeployed all give the undeploy-deployed error, and the stored status stays as it
            // was.
            if (entity == null || entity.getStatus() != DeployStatus.Deployed) {
                throw new VirtualDataStoreRuntimeException(DVSpectrumErrorCodes.ModelStoreRuntimeErrorCodes.SDF_RUN_VDS_UNDEPLOY_DEPLOYED_ERROR.name(),
                        String.format(DVSpectrumErrorCodes.ModelStoreRuntimeErrorCodes.SDF_RUN_VDS_UNDEPLOY_DEPLOYED_ERROR.getDetail(),vdsName));
            }

            modelStoreDeployEventManager.dispatchUnDeployEvent(vdsName);

            VirtualDataStoreDeploymentStatusEntity vdsEntity = new VirtualDataStoreDeploymentStatusEntity(vdsName, DeployStatus.NotDeployed, "");
            // Written only after the event dispatch succeeds; if dispatch throws, the record stays
            // Deployed and the undeploy error is raised.
            vdsDeploymentStatusEntityManager.persistDeploymentStatus(vdsEntity);
        } catch (ProductEventException e){
            throw new VirtualDataStoreRuntimeException(DVSpectrumErrorCodes.ModelStoreRuntimeErrorCodes.SDF_RUN_VDS_UNDEPLOY_ERROR.name(),
                    String.format(DVSpectrumErrorCodes.ModelStoreRuntimeErrorCodes.SDF_RUN_VDS_UNDEPLOY_ERROR.getDetail(),vdsName),e);
        }
    }

    /**
     * Rejects only the empty string; the name must be non-null, because a null would fail in
     * isEmpty before reaching this check.
     */
    private void validate(String vdsName) throws VirtualDataStoreRuntimeException {
        if (vdsName.isEmpty())
        {
            throw new VirtualDataStoreRuntimeException(DVSpectrumErrorCodes.ModelStoreRuntimeErrorCodes.SDF_RUN_VDS_BAD_CFG.name(), DVSpectrumErrorCodes.ModelStoreRuntimeErrorCodes.SDF_RUN_VDS_BAD_CFG.getDetail());
        }
    }

    @Override
    public List<String> listAllDeployedVirtualDataStores() throws VirtualDataStoreRuntimeException {
        try{
            // Returns the entity manager's list unchanged; only PersistenceException is converted
            // to a list error.
            return vdsDeploymentStatusEntityManager.listDeployedVirtualDataStores();
        } catch(PersistenceException e){
            throw new VirtualDataStoreRuntimeException(DVSpectrumErrorCodes.ModelStoreRuntimeErrorCodes.SDF_RUN_VDS_LIST_ERROR.name(),
                    DVSpectrumErrorCodes.ModelStoreRuntimeErrorCodes.SDF_RUN_VDS_LIST_ERROR.getDetail(), e);
        }
    }

    @Override
    public VirtualDataStoreDeploymentStatusEntity getVirtualDataStoreDeploymentStatus(String vdsName) throws VirtualDataStoreRuntimeException {
        try{
            // A store with no record gets a fresh NotDeployed entity that is only returned, never
            // persisted, so callers always get a non-null status.
            VirtualDataStoreDeploymentStatusEntity vdsDeploymentStatus = vdsDeploymentStatusEntityManager.getDeploymentStatus(vdsName);
            if (vdsDeploymentStatus == null){
                vdsDeploymentStatus = new VirtualDataStoreDeploymentStatusEntity();
                vdsDeploymentStatus.setStatus(DeployStatus.NotDeployed);
                vdsDeploymentStatus.setVdsName(vdsName);
                vdsDeploymentStatus.setStatusDescription("Not Deployed");
            }

            return vdsDeploymentStatus;
        } catch(PersistenceException e){
            throw new VirtualDataStoreRuntimeException(DVSpectrumErrorCodes.ModelStoreRuntimeErrorCodes.SDF_RUN_VDS_DEPLOYMENT_STATUS_ERROR.name(),
                    String.format(DVSpectrumErrorCodes.ModelStoreRuntimeErrorCodes.SDF_RUN_VDS_DEPLOYMENT_STATUS_ERROR.getDetail(),vdsName), e);
        }
    }

    @Override
    public List<VirtualDataStoreDeploymentStatusEntity> listDeploymentStatus() throws VirtualDataStoreRuntimeException {
        try{
            // Returns every status record whatever its state, unlike
            // listAllDeployedVirtualDataStores, which returns names only.
            return vdsDeploymentStatusEntityManager.listDeploymentStatus();
        } catch(PersistenceException e){
            throw new VirtualDataStoreRuntimeException(DVSpectrumErrorCodes.ModelStoreRuntimeErrorCodes.SDF_RUN_VDS_DEPLOYMENT_STATUS_ALL_ERROR.name(),
                      DVSpectrumErrorCodes.ModelStoreRuntimeErrorCodes.SDF_RUN_VDS_DEPLOYMENT_STATUS_ALL_ERROR.getDetail(), e);
        }
    }

    @Override
    public void pingVirtualDataStore(String vdsName) throws VirtualDataStoreRuntimeException {
        try{
            productSecurityManager.checkPermission(vdsName, entityType, ProductSecurityPermission.EXECUTE);

            VirtualDataStoreDeploymentStatusEntity deployedStatus = vdsDeploymentStatusEntityManager.getDeploymentStatus(vdsName);
            // Same Deployed-only rule as undeploy. The not-deployed exception is thrown directly
            // rather than wrapped as a ping error.
            if(deployedStatus == null || deployedStatus.getStatus() != DeployStatus.Deployed)
            {
                throw new VirtualDataStoreRuntimeException(DVSpectrumErrorCodes.ModelStoreRuntimeErrorCodes.SDF_RUN_VDS_NOT_DEPLOYED.name(),
                        String.format(DVSpectrumErrorCodes.ModelStoreRuntimeErrorCodes.SDF_RUN_VDS_NOT_DEPLOYED.getDetail(),vdsName));
            }

            // Ping succeeds if connect returns without throwing; nothing from the connection is
            // kept or returned.
            dataVirtualizationProviderIntegrator.connect(vdsName, null);
        }catch(DataFederationEngineException | ProductSecurityAccessDeniedException e){
            throw new VirtualDataStoreRuntimeException(DVSpectrumErrorCodes.ModelStoreRuntimeErrorCodes.SDF_RUN_VDS_PING_ERROR.name(),
                    String.format(DVSpectrumErrorCodes.ModelStoreRuntimeErrorCodes.SDF_RUN_VDS_PING_ERROR.getDetail(),vdsName),e);
        }
    }

    @Override
    public VirtualDataStoreResults previewVirtualDataStoreResults(String vdsName, String sqlStatement) throws VirtualDataStoreRuntimeException {
        try{
            productSecurityManager.checkPermission(vdsName, entityType, ProductSecurityPermission.EXECUTE);

            VirtualDataStoreDeploymentStatusEntity deployedStatus = vdsDeploymentStatusEntityManager.getDeploymentStatus(vdsName);
            if(deployedStatus == null || deployedStatus.getStatus() != DeployStatus.Deployed)
            {
                throw new VirtualDataStoreRuntimeException(DVSpectrumErrorCodes.ModelStoreRuntimeErrorCodes.SDF_RUN_VDS_NOT_DEPLOYED.name(),
                        String.format(DVSpectrumErrorCodes.ModelStoreRuntimeErrorCodes.SDF_RUN_VDS_NOT_DEPLOYED.getDetail(),vdsName));
            }

            // Views and sources are rebuilt from current configuration, not taken from what was
            // deployed, so a preview reflects configuration edits made since the store was
            // deployed.
            VirtualDataStoreInternals vdsInternals = getVirtualDataStoreInternals(vdsName);
            return this.dataVirtualizationProviderIntegrator
                    .fetchPreviewResults(sqlStatement,50,vdsInternals.dataSources,vdsInternals.views.toArray(new View[vdsInternals.views.size()]));
       }catch(DataFederationEngineException | ProductSecurityAccessDeniedException | DataFederationConfigException e){
            throw new VirtualDataStoreRuntimeException(DVSpectrumErrorCodes.ModelStoreRuntimeErrorCodes.SDF_RUN_VDS_PREVIEW_ERROR.name(),
                    String.format(DVSpectrumErrorCodes.ModelStoreRuntimeErrorCodes.SDF_RUN_VDS_PREVIEW_ERROR.getDetail(),vdsName),e);
       }
    }

    @Override
    public void deployAllVirtualDataStores()
    {
        // Runs without a permission check, over every status record; only records marked Deployed
        // are redeployed, and Error or NotDeployed entries are skipped.
        List<VirtualDataStoreDeploymentStatusEntity> deployedVdsList = vdsDeploymentStatusEntityManager.listDeploymentStatus();
        for (VirtualDataStoreDeploymentStatusEntity vds : deployedVdsList)
        {
            if (vds.getStatus() == DeployStatus.Deployed)
            {
                try{
                    // Each store gets its own try block, so one store's failure is recorded and
                    // the loop continues with the rest.
                    VirtualDataStoreInternals vdsInternals = getVirtualDataStoreInternals(vds.getVdsName());

                    ModelProductEventPayload modelProductEventPayload = new ModelProductEventPayload();
                    modelProductEventPayload.setDataSources(vdsInternals.dataSources);
                    modelProductEventPayload.setViews(vdsInternals.views);

                    // Deploys straight through the integrator rather than dispatching an event,
                    // and on success the stored status is left as Deployed without being
                    // rewritten.
                    dataVirtualizationProviderIntegrator.deployVirtualDataStore(vds.getVdsName(),modelProductEventPayload);
                    log.info(vds.getVdsName() + " deployed successfully");
                }catch(Exception ex)
                {
                    // Any exception, including configuration and engine errors, turns the store's
                    // status to Error with the exception message, so later runs of this method
                    // skip it until it is deployed again.
                    VirtualDataStoreDeploymentStatusEntity vdsEntity = new VirtualDataStoreDeploymentStatusEntity(vds.getVdsName(), DeployStatus.Error, ex.getMessage());
                    vdsDeploymentStatusEntityManager.persistDeploymentStatus(vdsEntity);

                    log.error(String.format(DVSpectrumErrorCodes.ModelStoreRuntimeErrorCodes.SDF_RUN_VDS_DEPLOY_ERROR.getDetail(),vds.getVdsName() + "-- " +  ex.toString()),ex);
                }
            }
        }
    }

    @Override
    public void undeployAllVirtualDataStores()
    {
        // Only names whose records are Deployed are undeployed, and no status is written, so those
        // records still read Deployed and deployAllVirtualDataStores will pick them up again.
        List<String> deployedVdsList = vdsDeploymentStatusEntityManager.listDeployedVirtualDataStores();
        for (String vdsName : deployedVdsList)
        {
            // An engine failure is logged and the loop goes on with the remaining stores.
            try{
                // Calls the integrator directly, with no permission check and no undeploy event.
                dataVirtualizationProviderIntegrator.undeployVirtualDataStore(vdsName);
            }
            catch(DataFederationEngineException e)
            {
                // Only the error code, its detail text and the exception's string form are logged;
                // the stack trace is not passed to the logger.
                log.error(DVSpectrumErrorCodes.ModelStoreRuntimeErrorCodes.SDF_RUN_VDS_UNDEPLOY_ALL_ERRORS.name()
                        + "-- " + DVSpectrumErrorCodes.ModelStoreRuntimeErrorCodes.SDF_RUN_VDS_UNDEPLOY_ALL_ERRORS.getDetail()
                        + "-- " + e.toString());
            }
        }
    }
}
