// Stand-in for the hosting platform's metadata integration API.
package com.pb.spectrum.metadata.integration.api.entity;

import com.pb.spectrum.api.metadata.model.entity.EntityItemColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * An entity (table) of a model and its columns.
 */
public class EntityDefinition {

  private EntityInfo entityInfo;

  private List<EntityItemColumn> columns = new ArrayList<>();

  public EntityInfo getEntityInfo() {
    return entityInfo;
  }

  public void setEntityInfo(EntityInfo entityInfo) {
    this.entityInfo = entityInfo;
  }

  public List<EntityItemColumn> getColumns() {
    return columns;
  }

  public void setColumns(List<EntityItemColumn> columns) {
    this.columns = columns;
  }

  /**
   * Gives the names of the columns, in order.
   */
  public List<String> getColumnNames() {
    List<String> names = new ArrayList<>();
    columns.forEach(column -> names.add(column.getName()));
    return names;
  }
}
