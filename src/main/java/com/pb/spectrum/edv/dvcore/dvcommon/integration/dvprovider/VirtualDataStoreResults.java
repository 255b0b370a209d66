package com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider;

import java.util.List;

/**
 * Column names and rows of a query run over a virtual data store.
 */
public class VirtualDataStoreResults {

  private List<String> columnNames;

  private List<List<Object>> rows;

  public VirtualDataStoreResults(List<String> columnNames, List<List<Object>> rows) {
    this.columnNames = columnNames;
    this.rows = rows;
  }

  public List<String> getColumnNames() {
    return columnNames;
  }

  public List<List<Object>> getRows() {
    return rows;
  }
}
