// Stand-in for the data federation engine: each deployed virtual data store is an in-memory H2
// database whose schemas are the store's views.
package com.pb.spectrum.host;

import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.InternalModelProductEventPayload;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.ModelProductEventPayload;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.ProductEventPayload;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataFederationEngineException;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataVirtualizationProviderIntegrator;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.VirtualDataStoreResults;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingView;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewColumnInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewTableInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.TransformationMetadata;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.MetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseView;
import com.pb.spectrum.metadata.integration.api.entity.EntityDefinition;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Deploys views as H2 schemas: linked tables for a base view, SQL views for a mapping view.
 */
public class H2FederationEngine implements DataVirtualizationProviderIntegrator {

  /** One open connection per deployed store keeps its in-memory database alive. */
  private final Map<String, Connection> deployed = new ConcurrentHashMap<>();

  private static String url(String databaseName) {
    return "jdbc:h2:mem:" + databaseName;
  }

  @Override
  public synchronized void deployVirtualDataStore(String vdsName, ProductEventPayload payload)
      throws DataFederationEngineException {
    if (deployed.containsKey(vdsName)) {
      throw new DataFederationEngineException(vdsName + " is already deployed");
    }
    Collection<View> views = payload instanceof InternalModelProductEventPayload
        ? new LinkedHashSet<>(
            ((InternalModelProductEventPayload) payload).getViewMappedWithSourceName().values())
        : ((ModelProductEventPayload) payload).getViews();
    deployed.put(vdsName, open(vdsName, views));
  }

  @Override
  public void undeployVirtualDataStore(String vdsName) throws DataFederationEngineException {
    Connection connection = deployed.remove(vdsName);
    if (connection == null) {
      throw new DataFederationEngineException(vdsName + " is not deployed");
    }
    close(connection);
  }

  @Override
  public void connect(String vdsName, Properties properties) throws DataFederationEngineException {
    if (!deployed.containsKey(vdsName)) {
      throw new DataFederationEngineException(vdsName + " is not deployed");
    }
    try (Connection connection = DriverManager.getConnection(url(vdsName) + ";IFEXISTS=TRUE")) {
      connection.createStatement().execute("SELECT 1");
    } catch (SQLException e) {
      throw new DataFederationEngineException("Can't connect to " + vdsName, e);
    }
  }

  @Override
  public VirtualDataStoreResults fetchPreviewResults(String sql, int maxRows,
      Map<String, DataSourceInfo> dataSources, View... views) throws DataFederationEngineException {
    Connection connection = open(UUID.randomUUID().toString(), Arrays.asList(views));
    try (Statement statement = connection.createStatement()) {
      statement.setMaxRows(maxRows);
      ResultSet resultSet = statement.executeQuery(sql);
      List<String> columnNames = new ArrayList<>();
      int columnCount = resultSet.getMetaData().getColumnCount();
      for (int i = 1; i <= columnCount; i++) {
        columnNames.add(resultSet.getMetaData().getColumnLabel(i));
      }
      List<List<Object>> rows = new ArrayList<>();
      while (resultSet.next()) {
        List<Object> row = new ArrayList<>();
        for (int i = 1; i <= columnCount; i++) {
          row.add(resultSet.getObject(i));
        }
        rows.add(row);
      }
      return new VirtualDataStoreResults(columnNames, rows);
    } catch (SQLException e) {
      throw new DataFederationEngineException("Preview query failed: " + e.getMessage(), e);
    } finally {
      close(connection);
    }
  }

  @Override
  public String createQuery(TransformationMetadata metadata, long limit) {
    StringJoiner select = new StringJoiner(", ", "SELECT ", "");
    select.setEmptyValue("SELECT *");
    for (MetaViewColumn column : metadata.getSelect()) {
      BaseViewColumnInfo info = column.getSourceColumnInfo();
      select.add(quote(info.getBaseViewName()) + "." + quote(info.getTableName()) + "."
          + quote(info.getColumnName()));
    }
    StringJoiner from = new StringJoiner(", ", " FROM ", "");
    for (BaseViewTableInfo table : metadata.getFrom()) {
      from.add(quote(table.getBaseViewName()) + "." + quote(table.getTableName()));
    }
    return select + from.toString() + (limit > 0 ? " LIMIT " + limit : "");
  }

  /**
   * Opens a new in-memory database holding the views, in order; it lives until closed.
   */
  private Connection open(String databaseName, Collection<View> views)
      throws DataFederationEngineException {
    Connection connection = null;
    try {
      connection = DriverManager.getConnection(url(databaseName));
      try (Statement statement = connection.createStatement()) {
        for (View view : views) {
          statement.execute("CREATE SCHEMA " + quote(view.getName()));
          if (view instanceof BaseView) {
            DataSourceInfo source = ((BaseView) view).getSourceInfo();
            for (EntityDefinition entity : ((BaseView) view).getEntityDefinitions()) {
              String table = entity.getEntityInfo().getEntityName();
              statement.execute("CREATE LINKED TABLE " + quote(view.getName()) + "." + quote(table)
                  + "('', " + literal(source.getUrl()) + ", " + literal(source.getUser()) + ", "
                  + literal(source.getPassword()) + ", " + literal(table) + ") READONLY");
            }
          } else if (view instanceof ModelMappingView) {
            for (Map.Entry<String, TransformationMetadata> mapping
                : ((ModelMappingView) view).getMappings().entrySet()) {
              statement.execute("CREATE VIEW " + quote(view.getName()) + "."
                  + quote(mapping.getKey()) + " AS " + createQuery(mapping.getValue(), 0));
            }
          }
        }
      }
      return connection;
    } catch (SQLException e) {
      close(connection);
      throw new DataFederationEngineException("Can't build " + databaseName + ": " + e.getMessage(),
          e);
    }
  }

  private static void close(Connection connection) {
    try {
      if (connection != null) {
        connection.close();
      }
    } catch (SQLException e) {
      // the in-memory database is dropped with its last connection all the same
    }
  }

  private static String quote(String identifier) {
    return '"' + identifier.replace("\"", "\"\"") + '"';
  }

  private static String literal(String value) {
    return value == null ? "''" : "'" + value.replace("'", "''") + "'";
  }
}
