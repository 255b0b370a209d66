// Stand-in for the hosting platform's metadata integration API.
package com.pb.spectrum.metadata.integration.api.model;

import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.metadata.integration.api.entity.EntityDefinition;

import java.util.List;

/**
 * A physical model: entities of one data source.
 */
public class PhysicalModelConfiguration {

  private String modelName;

  private DataSourceInfo dataSourceInfo;

  private List<EntityDefinition> entityDefinitions;

  public String getModelName() {
    return modelName;
  }

  public void setModelName(String modelName) {
    this.modelName = modelName;
  }

  public DataSourceInfo getDataSourceInfo() {
    return dataSourceInfo;
  }

  public void setDataSourceInfo(DataSourceInfo dataSourceInfo) {
    this.dataSourceInfo = dataSourceInfo;
  }

  public List<EntityDefinition> getEntityDefinitions() {
    return entityDefinitions;
  }

  public void setEntityDefinitions(List<EntityDefinition> entityDefinitions) {
    this.entityDefinitions = entityDefinitions;
  }
}
