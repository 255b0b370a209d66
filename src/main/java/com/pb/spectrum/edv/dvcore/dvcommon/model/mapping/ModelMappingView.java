package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping;

import com.pb.spectrum.api.metadata.model.entity.EntityItemColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.TransformationMetadata;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.MetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.metadata.integration.api.model.info.ModelInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The view of a logical model: each entity is a mapping over the base views of its source models.
 */
public class ModelMappingView implements View {

  private String name;

  private List<ModelInfo> sourceModels;

  private Map<String, TransformationMetadata> mappings;

  @Override
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<ModelInfo> listSourceModels() {
    return sourceModels;
  }

  public void setSourceModels(List<ModelInfo> sourceModels) {
    this.sourceModels = sourceModels;
  }

  public Map<String, TransformationMetadata> getMappings() {
    return mappings;
  }

  public void setMappings(Map<String, TransformationMetadata> mappings) {
    this.mappings = mappings;
  }

  /**
   * Gives one column per column that the entity's mapping selects, named as its source column.
   */
  @Override
  public List<EntityItemColumn> getColumns(String entityName) {
    List<EntityItemColumn> columns = new ArrayList<>();
    for (MetaViewColumn metaViewColumn : mappings.get(entityName).getSelect()) {
      EntityItemColumn column = new EntityItemColumn();
      column.setName(metaViewColumn.getSourceColumnInfo().getColumnName());
      columns.add(column);
    }
    return columns;
  }
}
