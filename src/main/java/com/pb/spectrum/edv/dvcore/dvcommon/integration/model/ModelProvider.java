package com.pb.spectrum.edv.dvcore.dvcommon.integration.model;

import com.pb.spectrum.iosdk.datasource.Field;
import com.pb.spectrum.metadata.integration.api.entity.EntityDefinition;
import com.pb.spectrum.metadata.integration.api.model.InternalModelConfiguration;
import com.pb.spectrum.metadata.integration.api.model.ModelProviderException;
import com.pb.spectrum.metadata.integration.api.model.PhysicalModelConfiguration;
import com.pb.spectrum.metadata.integration.api.model.info.ModelInfo;

import java.util.List;
import java.util.Map;

/**
 * Runtime API through which the platform deploys and undeploys model stores.
 */
public interface ModelProvider {

  /** Deploys a model store of the given models and gives its name. */
  String deployModelStore(List<ModelInfo> modelInfoList) throws ModelProviderException;

  /** Undeploys the named model store. */
  boolean undeployModelStore(String modelStoreName) throws ModelProviderException;

  /** Gives the SQL query of an entity of a model. */
  String createQuery(String modelName, EntityDefinition entityDefinition, long limitValue)
      throws ModelProviderException;

  /** Deploys a model store of a physical model and gives its name. */
  String deployModelStore(PhysicalModelConfiguration modelConfiguration)
      throws ModelProviderException;

  /** Deploys a model store of an internal model and gives its name. */
  String deployModelStore(InternalModelConfiguration internalModelConfiguration)
      throws ModelProviderException;

  /** Gives the fields of every view of an internal model, keyed by source name. */
  Map<String, List<Field>> getSchema(InternalModelConfiguration internalModelConfiguration)
      throws ModelProviderException;
}
