package com.pb.spectrum.edv.dvcore.dvcommon.view;

import com.pb.spectrum.api.metadata.model.entity.EntityItemColumn;

import java.util.List;

/**
 * A named view of a model, deployed as one schema of a virtual data store.
 */
public interface View {

  /** Gives the name of the view. */
  String getName();

  /** Gives the columns of the named source (entity) of the view. */
  List<? extends EntityItemColumn> getColumns(String sourceName);
}
