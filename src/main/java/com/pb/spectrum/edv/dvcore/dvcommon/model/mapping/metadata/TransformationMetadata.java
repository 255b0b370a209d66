/*
 * An immutable description of one entity's mapping, which Jackson deserializes through its
 * constructor. The select list gives the output columns in order, and the from list gives the base
 * view tables they draw on.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.MetaViewColumn;

import java.util.List;

/**
 * A mapping: the columns it selects from the tables of base views.
 */
public class TransformationMetadata {

  private final List<MetaViewColumn> select;

  private final List<BaseViewTableInfo> from;

  /**
   * Both lists are kept as given, with no copy and no null check. A property absent from the JSON
   * leaves its field null.
   */
  @JsonCreator
  public TransformationMetadata(@JsonProperty("select") List<MetaViewColumn> select,
      @JsonProperty("from") List<BaseViewTableInfo> from) {
    this.select = select;
    this.from = from;
  }

  public List<MetaViewColumn> getSelect() {
    return select;
  }

  public List<BaseViewTableInfo> getFrom() {
    return from;
  }
}
