/*
 * Names one source column by base view, table and column. It is a mutable bean that Jackson fills
 * through its setters. ModelMappingView reads only the column name, which it uses to name each
 * mapped column.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata;

/**
 * A column of a table of a base view.
 */
public class BaseViewColumnInfo {

  private String baseViewName;

  private String tableName;

  private String columnName;

  public String getBaseViewName() {
    return baseViewName;
  }

  public void setBaseViewName(String baseViewName) {
    this.baseViewName = baseViewName;
  }

  public String getTableName() {
    return tableName;
  }

  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

  public String getColumnName() {
    return columnName;
  }

  public void setColumnName(String columnName) {
    this.columnName = columnName;
  }
}
