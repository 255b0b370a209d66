/*
 * An immutable reference to one table of a base view, as listed in a mapping's from list.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A table of a base view.
 */
public class BaseViewTableInfo {

  private final String tableName;

  private final String baseViewName;

  /**
   * Jackson builds the object through this constructor, binding each argument to the JSON property
   * of the same name, because the final fields have no setters.
   */
  @JsonCreator
  public BaseViewTableInfo(@JsonProperty("tableName") String tableName,
      @JsonProperty("baseViewName") String baseViewName) {
    this.tableName = tableName;
    this.baseViewName = baseViewName;
  }

  public String getTableName() {
    return tableName;
  }

  public String getBaseViewName() {
    return baseViewName;
  }
}
