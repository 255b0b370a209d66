/*
 * Builds model stores from model metadata and hands them off as named deploy requests, and also
 * builds queries and column schemas for models. Each deploy method generates a random UUID as the
 * store name. It then gathers views, and their data sources where needed, through the
 * configuration provider into a payload, and passes the name and payload to the deploy event
 * manager; undeploy passes only the name. Configuration and event failures are wrapped in
 * ModelProviderException. The three setters inject the collaborators and must run before the
 * methods that use them.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.runtime.virtualdatastore.impl;

import com.pb.spectrum.api.event.ProductEventException;
import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.api.metadata.model.entity.EntityItemColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.DataFederationConfigException;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.InternalModelProductEventPayload;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.ModelProductEventPayload;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataFederationEngineException;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataVirtualizationProviderIntegrator;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.model.ModelProvider;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingView;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewColumnInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewTableInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.TransformationMetadata;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.MetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.SimpleMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseView;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseViewConfiguration;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.api.DataVirtualizationConfigurationProvider;
import com.pb.spectrum.edv.dvcore.dvspectrum.runtime.virtualdatastore.ModelStoreDeployEventManager;
import com.pb.spectrum.iosdk.datasource.Field;
import com.pb.spectrum.metadata.integration.api.entity.EntityDefinition;
import com.pb.spectrum.metadata.integration.api.model.InternalModelConfiguration;
import com.pb.spectrum.metadata.integration.api.model.ModelProviderException;
import com.pb.spectrum.metadata.integration.api.model.PhysicalModelConfiguration;
import com.pb.spectrum.metadata.integration.api.model.info.ModelInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A Runtime API implementation to deploy/un-deploy model store.
 */
public class ModelProviderImpl implements ModelProvider {

  /**
   * Only createQuery uses this; deploy and undeploy go through the event manager instead.
   */
  private DataVirtualizationProviderIntegrator virtualizationProviderIntegrator;

  /**
   * Resolves ModelInfo and model configurations into View objects for every deploy path and for
   * getSchema.
   */
  private DataVirtualizationConfigurationProvider configurationProvider;

  /**
   * Receives every deploy and undeploy request; the store name passed to it is the same name
   * returned to the caller.
   */
  private ModelStoreDeployEventManager modelStoreDeployEventManager;

  /**
   * Sets the DataVirtualizationProvider.
   *
   * @param virtualizationProviderIntegrator data virtualization integrator
   */
  public void setVirtualizationProviderIntegrator(
      DataVirtualizationProviderIntegrator virtualizationProviderIntegrator) {
    this.virtualizationProviderIntegrator = virtualizationProviderIntegrator;
  }

  /**
   * Sets the Configuration provider.
   *
   * @param configurationProvider configuration provider
   */
  public void setConfigurationProvider(
      DataVirtualizationConfigurationProvider configurationProvider) {
    this.configurationProvider = configurationProvider;
  }

  /**
   * Sets the ModelStoreDeployEventManager.
   *
   * @param modelStoreDeployEventManager model store deploy event manager
   */
  public void setModelStoreDeployEventManager(
      ModelStoreDeployEventManager modelStoreDeployEventManager) {
    this.modelStoreDeployEventManager = modelStoreDeployEventManager;
  }

  /**
   * Deply ModelStore.
   * @param modelInfoList list of ModelInfo
   * @return name of the deployed model store.
   * @throws ModelProviderException exception
   */
  @Override
  public String deployModelStore(List<ModelInfo> modelInfoList) throws ModelProviderException {
    // A fresh random name is made on each call, so deploying the same model list twice yields two
    // distinct stores; the name is returned only if dispatch does not throw.
    String modelStoreName = UUID.randomUUID().toString();
    try {
      // dataSources is keyed by unique ID, so each source appears once. viewsMap is keyed by view
      // name and keeps insertion order, so a mapping view's source views come before the mapping
      // view itself in the payload.
      Map<String, DataSourceInfo> dataSources = new HashMap<>();
      Map<String, View> viewsMap = new LinkedHashMap<>();

      for (ModelInfo modelInfo : modelInfoList) {
        View view = configurationProvider.getView(modelInfo);
        // A base view contributes its own data source. A mapping view contributes the data sources
        // of those source models that resolve to base views. Other view kinds add no data source.
        if (view instanceof BaseView) {
          DataSourceInfo dataSourceInfo = ((BaseView) view).getSourceInfo();
          if (!dataSources.containsKey(dataSourceInfo.getUniqueID())) {
            dataSources.put(dataSourceInfo.getUniqueID(), dataSourceInfo);
          }
          //if this is mapping view, then add it's source views
        } else if (view instanceof ModelMappingView) {
          // Source models are resolved one level deep only: a source that is itself a mapping view
          // is added as a view, but its own sources are not expanded.
          List<ModelInfo> sourceModels = ((ModelMappingView) view).listSourceModels();
          for (ModelInfo sourceModel : sourceModels) {
            // Example: models A (a mapping over B) and B (a base view) give the view order B, A;
            // when B's own turn comes it only re-checks its data source and is not added again.
            if (!viewsMap.containsKey(sourceModel.getName())) {
              View sourceView = configurationProvider.getView(sourceModel);
              if (sourceView instanceof BaseView) {
                DataSourceInfo dataSourceInfo = ((BaseView) sourceView).getSourceInfo();
                if (!dataSources.containsKey(dataSourceInfo.getUniqueID())) {
                  dataSources.put(dataSourceInfo.getUniqueID(), dataSourceInfo);
                }
              }
              viewsMap.put(sourceView.getName(), sourceView);
            }
          }
        }

        // The first view seen under a name is kept; a later view with the same name is dropped
        // rather than replacing it.
        if (!viewsMap.containsKey(view.getName())) {
          viewsMap.put(view.getName(), view);
        }
      }

      ModelProductEventPayload modelProductEventPayload = new ModelProductEventPayload();
      modelProductEventPayload.setDataSources(dataSources);
      // Copying the values into a list preserves the LinkedHashMap's insertion order.
      modelProductEventPayload.setViews(new ArrayList<View>(viewsMap.values()));
      // Dispatch happens only after every model has been resolved, so a configuration failure on
      // any one model deploys nothing.
      modelStoreDeployEventManager.dispatchDeployEvent(modelStoreName, modelProductEventPayload);
    } catch (DataFederationConfigException | ProductEventException e) {
      throw new ModelProviderException(e);
    }
    return modelStoreName;
  }

  /**
   * Undeply ModelStore.
   * @param modelStoreName modelStoreName
   * @return model store undeployment status.
   * @throws ModelProviderException exception
   */
  @Override
  public boolean undeployModelStore(String modelStoreName) throws ModelProviderException {
    try {
      // The method reports true whenever dispatch does not throw; a failure surfaces only as the
      // wrapped exception.
      modelStoreDeployEventManager.dispatchUnDeployEvent(modelStoreName);
    } catch (ProductEventException e) {
      throw new ModelProviderException(e);
    }
    return true;
  }

  /**
   * Create query for a given entity of the Model using provided EntityDefinition.
   *
   * @param modelName Name of the model
   * @param entityDefinition Entity Definition
   * @param limitValue max row limit
   * @return String query for the given model entity.
   * @throws ModelProviderException model provider exception.
   */
  @Override
  public String createQuery(String modelName, EntityDefinition entityDefinition, long limitValue)
      throws ModelProviderException {
    try {
      // create transformation metadata from entity definition
      TransformationMetadata transformationMetadata =
          createTransformationMetadata(modelName, entityDefinition);
      // limitValue is passed through unchanged; the integrator turns the select and from metadata
      // into the query text.
      return virtualizationProviderIntegrator.createQuery(transformationMetadata, limitValue);
    } catch (DataFederationEngineException e) {
      throw new ModelProviderException(e);
    }
  }

  /**
   * Builds a single-table selection with one column per entity column name. Each column is
   * qualified by modelName as the base view and by the entity name as the table, and the from list
   * holds that one table. Example: model M, entity Customer and columns id and name give select
   * M/Customer/id and M/Customer/name from M/Customer. An entity with no column names gives an
   * empty select list.
   */
  private TransformationMetadata createTransformationMetadata(String modelName,
      EntityDefinition entityDefinition) {
    List<MetaViewColumn> select = new ArrayList<>();
    for (String columnName : entityDefinition.getColumnNames()) {
      SimpleMetaViewColumn column = new SimpleMetaViewColumn();
      BaseViewColumnInfo columnInfo = new BaseViewColumnInfo();
      columnInfo.setBaseViewName(modelName);
      columnInfo.setTableName(entityDefinition.getEntityInfo().getEntityName());
      columnInfo.setColumnName(columnName);
      column.setSourceColumnInfo(columnInfo);
      select.add(column);
    }
    List<BaseViewTableInfo> from = new ArrayList<>();
    BaseViewTableInfo tableInfo = new BaseViewTableInfo(entityDefinition.getEntityInfo()
        .getEntityName(), modelName);
    from.add(tableInfo);
    return new TransformationMetadata(select, from);
  }

  /**
   * Deploys ModelStore for a Physical Model.
   *
   * @param modelConfiguration Physical Model configuration
   * @return store id of deployed model
   * @throws ModelProviderException model provider exception
   */
  @Override
  public String deployModelStore(PhysicalModelConfiguration modelConfiguration) throws ModelProviderException {

    // Uses the same naming as the list variant; the payload carries exactly one data source and
    // one base view built from this configuration.
    String modelStoreName = UUID.randomUUID().toString();
    try {
      Map<String, DataSourceInfo> dataSources = new HashMap<>();
      DataSourceInfo dataSourceInfo = modelConfiguration.getDataSourceInfo();
      dataSources.put(dataSourceInfo.getUniqueID(), dataSourceInfo);
      // The base view configuration copies the data source, takes the model name as the view name
      // and takes the entity definitions.
      BaseView view = configurationProvider.getBaseView(convertToBaseViewConfiguration(modelConfiguration));
      ModelProductEventPayload modelProductEventPayload = new ModelProductEventPayload();
      modelProductEventPayload.setDataSources(dataSources);
      modelProductEventPayload.setViews(Collections.singletonList(view));
      modelStoreDeployEventManager.dispatchDeployEvent(modelStoreName, modelProductEventPayload);
    } catch (DataFederationConfigException | ProductEventException e) {
      throw new ModelProviderException(e);
    }
    return modelStoreName;

  }

  /**
   * Deploys ModelStore for a Internal Model.
   *
   * @param internalModelConfiguration model configuration
   * @return store id of deployed model
   * @throws ModelProviderException model provider exception
   */
  @Override
  public String deployModelStore(InternalModelConfiguration internalModelConfiguration)
      throws ModelProviderException {

    // Unlike the other deploy paths, this payload carries views keyed by source name and no
    // separate data source map.
    String modelStoreName = UUID.randomUUID().toString();
    try {
      Map<String, View> viewMappedWithSourceName = configurationProvider.getBaseViews(internalModelConfiguration);
      InternalModelProductEventPayload internalModelProductEventPayload = new InternalModelProductEventPayload();
      internalModelProductEventPayload.setViewMappedWithSourceName(viewMappedWithSourceName);
      modelStoreDeployEventManager.dispatchDeployEvent(modelStoreName, internalModelProductEventPayload);
    } catch (DataFederationConfigException | ProductEventException e) {
      throw new ModelProviderException(e);
    }
    return modelStoreName;
  }

  /**
   * The base view takes the model's name and entity definitions, together with the same data
   * source that the physical deploy path puts in its payload.
   */
  private BaseViewConfiguration convertToBaseViewConfiguration(PhysicalModelConfiguration modelConfiguration) {
    BaseViewConfiguration baseViewConfiguration = new BaseViewConfiguration();
    baseViewConfiguration.setDataSourceInfo(modelConfiguration.getDataSourceInfo());
    baseViewConfiguration.setBaseViewName(modelConfiguration.getModelName());
    baseViewConfiguration.setEntityDefinitions(modelConfiguration.getEntityDefinitions());
    return baseViewConfiguration;
  }

  /**
   * Get the types of columns in a table. The fields and corresponding data type
   * of every view which created from the metadata.
   * @param internalModelConfiguration model configuration
   * @return fields of every view, keyed by source name
   * @throws ModelProviderException model provider exception
   */
  @Override
  public Map<String, List<Field>> getSchema(InternalModelConfiguration internalModelConfiguration)
      throws ModelProviderException {
    try {
      // Uses the same getBaseViews lookup as the internal-model deploy path; no deploy event is
      // dispatched here.
      Map<String, View> viewMappedWithSourceName = configurationProvider.getBaseViews(internalModelConfiguration);
      final Map<String, List<Field>> columnsMappedWithTable = new HashMap<>();
      viewMappedWithSourceName.forEach((sourceName, view) -> {
        // Each view is asked for the columns of its own source name. Every column becomes a Field
        // holding its name and Spectrum type, in the order the columns are returned.
        List<? extends EntityItemColumn> columns = view.getColumns(sourceName);
        List<Field> fields = new ArrayList<>();
        columns.forEach(column -> {
          Field field = new Field();
          field.setName(column.getName());
          field.setType(column.getSpectrumType());
          fields.add(field);
        });
        // The result has one entry per view, keyed by source name; a view with no columns maps to
        // an empty list.
        columnsMappedWithTable.put(sourceName, fields);
      });
      return columnsMappedWithTable;
    } catch (DataFederationConfigException e) {
      // Only configuration errors can occur here, and they are wrapped the same way as in the
      // deploy methods.
      throw new ModelProviderException(e);
    }
  }
}
