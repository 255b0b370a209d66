package com.pb.spectrum.edv.dvcore.dvcommon.view.baseview;

import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.api.metadata.model.entity.EntityItemColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.metadata.integration.api.entity.EntityDefinition;

import java.util.Collections;
import java.util.List;

/**
 * The view of a physical model: the entities of one data source.
 */
public class BaseView implements View {

  private final String name;

  private final DataSourceInfo sourceInfo;

  private final List<EntityDefinition> entityDefinitions;

  public BaseView(String name, DataSourceInfo sourceInfo, List<EntityDefinition> entityDefinitions) {
    this.name = name;
    this.sourceInfo = sourceInfo;
    this.entityDefinitions = entityDefinitions;
  }

  @Override
  public String getName() {
    return name;
  }

  public DataSourceInfo getSourceInfo() {
    return sourceInfo;
  }

  public List<EntityDefinition> getEntityDefinitions() {
    return entityDefinitions;
  }

  /**
   * Gives the columns of the entity of that name, none when the view has no such entity.
   */
  @Override
  public List<EntityItemColumn> getColumns(String entityName) {
    for (EntityDefinition entityDefinition : entityDefinitions) {
      if (entityDefinition.getEntityInfo().getEntityName().equals(entityName)) {
        return entityDefinition.getColumns();
      }
    }
    return Collections.emptyList();
  }
}
