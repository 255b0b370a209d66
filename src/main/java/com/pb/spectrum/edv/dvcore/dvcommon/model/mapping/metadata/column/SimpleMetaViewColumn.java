package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewColumnInfo;

/**
 * A column taken as it is from a base view column.
 */
public class SimpleMetaViewColumn implements MetaViewColumn {

  private BaseViewColumnInfo sourceColumnInfo;

  @Override
  public BaseViewColumnInfo getSourceColumnInfo() {
    return sourceColumnInfo;
  }

  public void setSourceColumnInfo(BaseViewColumnInfo sourceColumnInfo) {
    this.sourceColumnInfo = sourceColumnInfo;
  }
}
