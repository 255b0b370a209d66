/*
 * Describes one physical model as listed in the settings file. The configuration provider matches
 * a model by baseViewName and turns this object into a BaseView, passing all three fields through
 * unchanged.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.view.baseview;

import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.metadata.integration.api.entity.EntityDefinition;

import java.util.List;

/**
 * What a base view is made of: its name, data source and entity definitions.
 */
public class BaseViewConfiguration {

  private DataSourceInfo dataSourceInfo;

  /**
   * Must be non-null for every listed physical model, because getView calls equals on it while
   * searching.
   */
  private String baseViewName;

  private List<EntityDefinition> entityDefinitions;

  public DataSourceInfo getDataSourceInfo() {
    return dataSourceInfo;
  }

  public void setDataSourceInfo(DataSourceInfo dataSourceInfo) {
    this.dataSourceInfo = dataSourceInfo;
  }

  public String getBaseViewName() {
    return baseViewName;
  }

  public void setBaseViewName(String baseViewName) {
    this.baseViewName = baseViewName;
  }

  public List<EntityDefinition> getEntityDefinitions() {
    return entityDefinitions;
  }

  public void setEntityDefinitions(List<EntityDefinition> entityDefinitions) {
    this.entityDefinitions = entityDefinitions;
  }
}
