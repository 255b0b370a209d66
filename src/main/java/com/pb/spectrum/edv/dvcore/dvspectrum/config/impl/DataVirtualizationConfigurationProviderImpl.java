/*
 * Answers configuration queries by deserializing a JSON settings file with Jackson into a Settings
 * object on every call, then searching its lists. Edits to the file are therefore seen by the next
 * call, and the file path is the only state kept. setSettingsFile must be called first. Lookups of
 * a single store or model match names with exact equals and throw DataFederationConfigException
 * when nothing matches, while the list call returns an empty list. Physical models become fresh
 * BaseView objects, and logical models are returned as the deserialized ModelMappingView objects
 * themselves.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.edv.dvcore.dvcommon.DataFederationConfigException;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.VirtualDataStoreType;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.VirtualDataStore;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingView;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseView;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseViewConfiguration;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.api.DataVirtualizationConfigurationProvider;
import com.pb.spectrum.metadata.integration.api.entity.EntityDefinition;
import com.pb.spectrum.metadata.integration.api.model.InternalModelConfiguration;
import com.pb.spectrum.metadata.integration.api.model.PhysicalModelConfiguration;
import com.pb.spectrum.metadata.integration.api.model.info.ModelInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the virtual data stores and models from the settings file, anew on every call.
 */
public class DataVirtualizationConfigurationProviderImpl
    implements DataVirtualizationConfigurationProvider {

  /**
   * One ObjectMapper serves every read. With its default configuration it fails on JSON properties
   * that Settings or the bean classes do not declare.
   */
  private static final ObjectMapper MAPPER = new ObjectMapper();

  private File settingsFile;

  /**
   * The settings file's content.
   */
  static class Settings {
    /**
     * Public fields let Jackson bind the file's properties of the same names. Each list starts
     * empty, so a file that omits a property yields an empty list rather than null.
     */
    public List<VirtualDataStore> virtualDataStores = new ArrayList<>();
    public List<BaseViewConfiguration> physicalModels = new ArrayList<>();
    public List<ModelMappingView> logicalModels = new ArrayList<>();
  }

  public void setSettingsFile(File settingsFile) {
    this.settingsFile = settingsFile;
  }

  /**
   * Any IOException, including a missing file or malformed JSON, becomes a
   * DataFederationConfigException that names the file and keeps the IOException as its cause.
   */
  private Settings read() throws DataFederationConfigException {
    try {
      return MAPPER.readValue(settingsFile, Settings.class);
    } catch (IOException e) {
      throw new DataFederationConfigException("Can't read the settings file " + settingsFile, e);
    }
  }

  @Override
  public VirtualDataStore getVirtualDataStore(String vdsName) throws DataFederationConfigException {
    // If names repeat, the first store whose name equals vdsName is returned.
    for (VirtualDataStore vds : read().virtualDataStores) {
      if (vds.getName().equals(vdsName)) {
        return vds;
      }
    }
    throw new DataFederationConfigException("No virtual data store named " + vdsName);
  }

  @Override
  public View getView(ModelInfo modelInfo) throws DataFederationConfigException {
    Settings settings = read();
    // Physical models are searched before logical ones, so when a physical and a logical model
    // share a name, the name resolves to the base view.
    for (BaseViewConfiguration physicalModel : settings.physicalModels) {
      if (physicalModel.getBaseViewName().equals(modelInfo.getName())) {
        return getBaseView(physicalModel);
      }
    }
    for (ModelMappingView logicalModel : settings.logicalModels) {
      if (logicalModel.getName().equals(modelInfo.getName())) {
        return logicalModel;
      }
    }
    throw new DataFederationConfigException("No model named " + modelInfo.getName());
  }

  @Override
  public List<String> getVDSList(VirtualDataStoreType vdsType) throws DataFederationConfigException {
    List<String> names = new ArrayList<>();
    for (VirtualDataStore vds : read().virtualDataStores) {
      // Enum constants compare by identity here, so a store whose type is null never appears in a
      // ModelStore listing.
      if (vds.getType() == vdsType) {
        names.add(vds.getName());
      }
    }
    return names;
  }

  @Override
  public BaseView getBaseView(BaseViewConfiguration baseViewConfiguration)
      throws DataFederationConfigException {
    // Builds a new BaseView without reading the settings file. The entity list object is shared
    // with the configuration, not copied.
    return new BaseView(baseViewConfiguration.getBaseViewName(),
        baseViewConfiguration.getDataSourceInfo(), baseViewConfiguration.getEntityDefinitions());
  }

  @Override
  public Map<String, View> getBaseViews(InternalModelConfiguration internalModelConfiguration)
      throws DataFederationConfigException {
    // The LinkedHashMap keeps entries in the order the physical models and their entity
    // definitions are listed.
    Map<String, View> views = new LinkedHashMap<>();
    for (PhysicalModelConfiguration physicalModel
        : internalModelConfiguration.getPhysicalModelConfigurations()) {
      // One BaseView is built per physical model and shared by all of its entities. For a model
      // with entities A and B, both keys map to the same view.
      BaseView view = new BaseView(physicalModel.getModelName(), physicalModel.getDataSourceInfo(),
          physicalModel.getEntityDefinitions());
      for (EntityDefinition entityDefinition : physicalModel.getEntityDefinitions()) {
        // put overwrites, so a later physical model with an entity of the same name replaces the
        // earlier entry.
        views.put(entityDefinition.getEntityInfo().getEntityName(), view);
      }
    }
    return views;
  }
}
