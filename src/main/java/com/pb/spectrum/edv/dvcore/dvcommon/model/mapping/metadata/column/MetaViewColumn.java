package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewColumnInfo;

/**
 * A column that a mapping selects.
 */
@JsonDeserialize(as = SimpleMetaViewColumn.class)
public interface MetaViewColumn {

  /** Gives the base view column it is taken from. */
  BaseViewColumnInfo getSourceColumnInfo();
}
