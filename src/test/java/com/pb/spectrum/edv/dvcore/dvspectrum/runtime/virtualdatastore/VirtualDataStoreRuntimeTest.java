/*
 * Tests the virtual data store runtime end to end, against an H2 source database holding 60
 * CUSTOMER rows and a host context started once for the whole class. Each test rewrites the
 * settings file with its own stores. It then drives the runtime manager directly, over REST,
 * through events or through ModelProvider, and checks the result by counting rows in the engine's
 * in-memory H2 database named after the store. The context, the status database and the engine
 * persist from test to test, so tests deploy stores under distinct names.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.runtime.virtualdatastore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pb.spectrum.api.event.ProductEventListener;
import com.pb.spectrum.api.event.ProductEventManager;
import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.api.metadata.model.entity.EntityItemColumn;
import com.pb.spectrum.api.security.ProductSecurityAccessDeniedException;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.DeployAction;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.DeployStatus;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.ModelProductEventPayload;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.model.ModelProvider;
import com.pb.spectrum.edv.dvcore.dvcommon.persistence.virtualdatastore.VirtualDataStoreDeploymentStatusEntity;
import com.pb.spectrum.edv.dvcore.dvcommon.persistence.virtualdatastore.VirtualDataStoreDeploymentStatusEntityManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.api.DataVirtualizationConfigurationProvider;
import com.pb.spectrum.edv.dvcore.dvspectrum.runtime.virtualdatastore.impl.VirtualDataStoreRuntimeManagerImpl;
import com.pb.spectrum.host.HostMain;
import com.pb.spectrum.iosdk.datasource.Field;
import com.pb.spectrum.metadata.integration.api.entity.EntityDefinition;
import com.pb.spectrum.metadata.integration.api.entity.EntityInfo;
import com.pb.spectrum.metadata.integration.api.model.InternalModelConfiguration;
import com.pb.spectrum.metadata.integration.api.model.PhysicalModelConfiguration;
import com.pb.spectrum.metadata.integration.api.model.info.ModelInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.Serializable;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The module's jobs and rules, through the host context and its REST services.
 */
class VirtualDataStoreRuntimeTest {

  /**
   * Settings template whose STORES placeholder stores() fills in. The one physical model, Sales,
   * points at the same H2 url that setUp opens, and the logical model Names reads
   * Sales.CUSTOMER.NAME, so Names can only be queried when Sales is deployed with it.
   */
  private static final String MODELS = """
      {"virtualDataStores": [STORES],
       "physicalModels": [{"baseViewName": "Sales",
         "dataSourceInfo": {"uniqueID": "src", "url": "jdbc:h2:mem:vdssource", "user": "sa", "password": ""},
         "entityDefinitions": [{"entityInfo": {"entityName": "CUSTOMER"},
           "columns": [{"name": "ID", "spectrumType": "integer"}, {"name": "NAME", "spectrumType": "string"}]}]}],
       "logicalModels": [{"name": "Names", "sourceModels": [{"name": "Sales"}],
         "mappings": {"CUSTOMER_NAME": {
           "select": [{"sourceColumnInfo": {"baseViewName": "Sales", "tableName": "CUSTOMER", "columnName": "NAME"}}],
           "from": [{"tableName": "CUSTOMER", "baseViewName": "Sales"}]}}}]}
      """;

  private static Path settings;
  /**
   * Held open for the whole class because an H2 in-memory database without DB_CLOSE_DELAY is
   * dropped when its last connection closes, and the stores' tables read from it.
   */
  private static Connection source;
  /**
   * Static and reassigned by start(), so the restart test swaps both the context and the server
   * for every later test.
   */
  private static ClassPathXmlApplicationContext context;
  private static HttpServer server;

  @BeforeAll
  static void setUp() throws Exception {
    // Same url, user and password as the dataSourceInfo in MODELS.
    source = DriverManager.getConnection("jdbc:h2:mem:vdssource", "sa", "");
    // SYSTEM_RANGE(1, 60) gives IDs 1 to 60 and names N1 to N60, which is where the 60 in the
    // count assertions and the N1, N10 order in the preview test come from.
    source.createStatement().execute("CREATE TABLE CUSTOMER(ID INT PRIMARY KEY, NAME VARCHAR(20));"
        + "INSERT INTO CUSTOMER SELECT X, 'N' || X FROM SYSTEM_RANGE(1, 60)");
    settings = Files.createTempFile("vds", ".json");
    // Both properties are set before start() so the context built there sees them.
    System.setProperty("vds.settings", settings.toString());
    // DB_CLOSE_DELAY=-1 keeps the status database for the life of the JVM, so status records
    // survive context.close() and the restart in redeploysDeployedStoresAfterRestart can redeploy
    // from them.
    System.setProperty("vds.statusdb.url", "jdbc:h2:mem:vdsstatus;DB_CLOSE_DELAY=-1");
    start();
  }

  @AfterAll
  static void tearDown() throws Exception {
    // Stops the host before closing the source connection, so the stores' tables lose their source
    // only after the host is down.
    stop();
    source.close();
  }

  private static void start() {
    context = new ClassPathXmlApplicationContext("host-context.xml");
    // Port 0 lets the system choose a free port; http() reads the real port back from
    // server.getAddress().
    server = HostMain.serve(context, URI.create("http://localhost:0/rest/"));
  }

  private static void stop() {
    // A delay of 0 stops the server without waiting for open exchanges; closing the context
    // afterwards drops the deployed stores, as the restart test asserts.
    server.stop(0);
    context.close();
  }

  /** Writes the settings file with stores given as "name:Model,Model". */
  private static void stores(String... stores) throws Exception {
    // For example, stores("dep:Sales,Names") writes {"name": "dep", "type": "ModelStore",
    // "metaData": {"modelsInfo": [{"name": "Sales"}, {"name": "Names"}]}}.
    StringJoiner list = new StringJoiner(",");
    for (String store : stores) {
      // Every argument needs a colon; without one parts[1] does not exist and the call throws
      // ArrayIndexOutOfBoundsException.
      String[] parts = store.split(":");
      list.add("{\"name\": \"" + parts[0] + "\", \"type\": \"ModelStore\", \"metaData\": {\"modelsInfo\": [{\"name\": \""
          + parts[1].replace(",", "\"}, {\"name\": \"") + "\"}]}}");
    }
    // Overwrites the whole file, so stores from an earlier call are no longer in the settings.
    Files.writeString(settings, MODELS.replace("STORES", list.toString()));
  }

  private static HttpResponse<String> http(String method, String path, String body) throws Exception {
    URI uri = URI.create("http://localhost:" + server.getAddress().getPort()
        + "/rest/runtime/virtualdatastore/" + path);
    // A request with a body, which here is only the preview SQL, is sent as text/plain; a request
    // without one is labelled JSON.
    HttpRequest request = HttpRequest.newBuilder(uri).header("Content-Type",
        body == null ? "application/json" : "text/plain")
        .method(method, body == null ? HttpRequest.BodyPublishers.noBody()
            : HttpRequest.BodyPublishers.ofString(body)).build();
    // Uses a fresh client per call; responses of any status come back here rather than throwing,
    // so tests can assert 500.
    return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
  }

  /** Counts the rows of a table of a store deployed on the engine; fails when it isn't. */
  private static long count(String store, String table) throws SQLException {
    // IFEXISTS=TRUE stops H2 from creating an empty database, so a store the engine does not hold
    // gives SQLException; the undeploy and restart assertions rely on this.
    try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:" + store + ";IFEXISTS=TRUE")) {
      // The table text is spliced in as given, so callers pass quoted schema.table names or a
      // parenthesized subquery.
      ResultSet resultSet = connection.createStatement().executeQuery("SELECT COUNT(*) FROM " + table);
      resultSet.next();
      return resultSet.getLong(1);
    }
  }

  private static VirtualDataStoreRuntimeManagerImpl manager() {
    // Looked up on each call rather than cached, so after a restart it returns the bean of the new
    // context.
    return context.getBean(VirtualDataStoreRuntimeManagerImpl.class);
  }

  private static DeployStatus status(String store) throws Exception {
    return manager().getVirtualDataStoreDeploymentStatus(store).getStatus();
  }

  private static String code(Executable call) {
    // Fails the test unless the call throws VirtualDataStoreRuntimeException, then returns that
    // exception's error code for comparison.
    return assertThrows(VirtualDataStoreRuntimeException.class, call).getCode();
  }

  @Test
  void deploysThroughRest() throws Exception {
    stores("dep:Sales,Names");
    assertEquals(200, http("POST", "deploy/dep", null).statusCode());
    assertEquals(DeployStatus.Deployed, status("dep"));
    // Sixty rows through the Names view show that Sales was deployed with it and that the mapping
    // resolves to the source table.
    assertEquals(60, count("dep", "\"Names\".\"CUSTOMER_NAME\""));
  }

  @Test
  void undeploysThroughRest() throws Exception {
    stores("undep:Sales");
    // Deployed directly so that only the undeploy goes through REST.
    manager().deployVirtualDataStore("undep");
    assertEquals(200, http("DELETE", "deploy/undep", null).statusCode());
    assertEquals(DeployStatus.NotDeployed, status("undep"));
    assertThrows(SQLException.class, () -> count("undep", "\"Sales\".\"CUSTOMER\""));
  }

  @Test
  void givesStatusOfOneStoreAndOfAll() throws Exception {
    stores("stat:Sales");
    manager().deployVirtualDataStore("stat");
    // A store that was never deployed still answers, with status NotDeployed rather than an error.
    assertTrue(http("GET", "deploy/none", null).body().contains("\"status\":\"NotDeployed\""));
    // Exact match on the serialized entry, so field order and the empty statusDescription of a
    // successful deploy both matter.
    assertTrue(http("GET", "deploy/", null).body()
        .contains("{\"vdsName\":\"stat\",\"status\":\"Deployed\",\"statusDescription\":\"\"}"));
  }

  @Test
  void pingsThroughRest() throws Exception {
    stores("ping:Sales");
    manager().deployVirtualDataStore("ping");
    assertEquals(200, http("GET", "test/ping/ping", null).statusCode());
  }

  @Test
  void previewsAtMostFiftyRowsThroughRest() throws Exception {
    stores("prev:Sales,Names");
    manager().deployVirtualDataStore("prev");
    HttpResponse<String> response =
        http("POST", "test/preview/prev", "SELECT NAME FROM \"Names\".\"CUSTOMER_NAME\" ORDER BY NAME");
    assertEquals(200, response.statusCode());
    // NAME is a string, so ORDER BY sorts N1, N10, N11 and so on, and the second row is N10 rather
    // than N2.
    assertTrue(response.body().startsWith("{\"columnNames\":[\"NAME\"],\"rows\":[[\"N1\"],[\"N10\"]"));
    // Splitting on "],[" between rows gives one piece per row; 50 pieces mean the preview returned
    // 50 of the 60 rows.
    assertEquals(50, response.body().split("\\],\\[").length);
  }

  @Test
  void refreshesAllStoresOfATypeThroughRest() throws Exception {
    stores("ra1:Sales", "ra2:Sales");
    manager().deployVirtualDataStore("ra1");
    // Only ra1 is deployed; its settings now add Names, and refreshing must pick up that change.
    stores("ra1:Sales,Names", "ra2:Sales");
    assertEquals(200, http("POST", "refresh/all/ModelStore", null).statusCode());
    assertEquals(60, count("ra1", "\"Names\".\"CUSTOMER_NAME\""));
    // ra2 was never deployed, yet after the refresh of every ModelStore it must be Deployed.
    assertEquals(DeployStatus.Deployed, status("ra2"));
  }

  @Test
  void refreshesOneStoreThroughRest() throws Exception {
    stores("r1:Sales");
    manager().deployVirtualDataStore("r1");
    stores("r1:Sales,Names");
    assertEquals(200, http("GET", "refresh/r1", null).statusCode());
    assertEquals(60, count("r1", "\"Names\".\"CUSTOMER_NAME\""));
  }

  @Test
  void listsDeployedStores() throws Exception {
    stores("l1:Sales", "l2:Sales");
    manager().deployVirtualDataStore("l1");
    manager().deployVirtualDataStore("l2");
    // l2 keeps a status record after undeploy, but it must not appear in the deployed list.
    manager().undeployVirtualDataStore("l2");
    List<String> deployed = manager().listAllDeployedVirtualDataStores();
    assertTrue(deployed.contains("l1") && !deployed.contains("l2"));
  }

  @Test
  void redeploysDeployedStoresAfterRestart() throws Exception {
    stores("re:Sales");
    manager().deployVirtualDataStore("re");
    stop();
    // Closing the context removed the store from the engine.
    assertThrows(SQLException.class, () -> count("re", "\"Sales\".\"CUSTOMER\""));
    start();
    // The new context redeploys re from its status record, which the status database kept through
    // the restart.
    assertEquals(60, count("re", "\"Sales\".\"CUSTOMER\""));
  }

  @Test
  void deploysAndUndeploysThroughEvents() throws Exception {
    // Written so the configuration provider at the next lines has the Sales model to build a view
    // from; the store named here is never deployed.
    stores("unused:Sales");
    ModelProductEventPayload payload = new ModelProductEventPayload();
    payload.setViews(List.of(context.getBean(DataVirtualizationConfigurationProvider.class).getView(model("Sales"))));
    ModelStoreDeployEventManager events = context.getBean(ModelStoreDeployEventManager.class);
    // Deploys ev straight from the event's views; ev is not in the settings and no manager call is
    // made.
    events.dispatchDeployEvent("ev", payload);
    assertEquals(60, count("ev", "\"Sales\".\"CUSTOMER\""));
    events.dispatchUnDeployEvent("ev");
    assertThrows(SQLException.class, () -> count("ev", "\"Sales\".\"CUSTOMER\""));
  }

  private static ModelInfo model(String name) {
    ModelInfo modelInfo = new ModelInfo();
    modelInfo.setName(name);
    return modelInfo;
  }

  @Test
  void modelProviderDeploysModelListWithSourceViewsFirstAndUndeploys() throws Exception {
    stores("unused:Sales");
    ModelProvider provider = context.getBean(ModelProvider.class);
    // Only Names is requested; counting through Names works only if its source view Sales was
    // deployed with it. The call returns the name of the store it created.
    String store = provider.deployModelStore(List.of(model("Names")));
    assertEquals(60, count(store, "\"Names\".\"CUSTOMER_NAME\""));
    assertTrue(provider.undeployModelStore(store));
    assertThrows(SQLException.class, () -> count(store, "\"Names\".\"CUSTOMER_NAME\""));
  }

  private static PhysicalModelConfiguration physicalModel() {
    // Builds in code the same Sales model as MODELS. The password stays unset, matching the empty
    // password the source was opened with.
    DataSourceInfo source = new DataSourceInfo();
    source.setUrl("jdbc:h2:mem:vdssource");
    source.setUser("sa");
    PhysicalModelConfiguration physical = new PhysicalModelConfiguration();
    physical.setModelName("Sales");
    physical.setDataSourceInfo(source);
    physical.setEntityDefinitions(List.of(customer()));
    return physical;
  }

  private static EntityDefinition customer() {
    EntityDefinition entity = new EntityDefinition();
    EntityInfo info = new EntityInfo();
    info.setEntityName("CUSTOMER");
    entity.setEntityInfo(info);
    List<EntityItemColumn> columns = new ArrayList<>();
    // Each pair is a column name and its type, the same as in MODELS.
    for (String[] column : new String[][] {{"ID", "integer"}, {"NAME", "string"}}) {
      EntityItemColumn itemColumn = new EntityItemColumn();
      itemColumn.setName(column[0]);
      itemColumn.setSpectrumType(column[1]);
      columns.add(itemColumn);
    }
    entity.setColumns(columns);
    return entity;
  }

  @Test
  void modelProviderDeploysPhysicalAndInternalModels() throws Exception {
    ModelProvider provider = context.getBean(ModelProvider.class);
    // Deploys without any settings entry; the returned store name is passed straight to count.
    assertEquals(60, count(provider.deployModelStore(physicalModel()), "\"Sales\".\"CUSTOMER\""));
    InternalModelConfiguration internal = new InternalModelConfiguration();
    internal.setPhysicalModelConfigurations(List.of(physicalModel()));
    // The internal configuration wraps the same physical model and must yield the same 60 rows.
    assertEquals(60, count(provider.deployModelStore(internal), "\"Sales\".\"CUSTOMER\""));
  }

  @Test
  void modelProviderCreatesQueryThatRunsOnTheStore() throws Exception {
    stores("q:Sales");
    manager().deployVirtualDataStore("q");
    String sql = context.getBean(ModelProvider.class).createQuery("Sales", customer(), 10);
    assertEquals("SELECT \"Sales\".\"CUSTOMER\".\"ID\", \"Sales\".\"CUSTOMER\".\"NAME\""
        + " FROM \"Sales\".\"CUSTOMER\" LIMIT 10", sql);
    // Wrapped in parentheses so count runs SELECT COUNT(*) FROM (query); the LIMIT 10 in the query
    // caps the result at 10 rows.
    assertEquals(10, count("q", "(" + sql + ")"));
  }

  @Test
  void modelProviderGivesSchemaOfInternalModel() throws Exception {
    InternalModelConfiguration internal = new InternalModelConfiguration();
    internal.setPhysicalModelConfigurations(List.of(physicalModel()));
    Map<String, List<Field>> schema = context.getBean(ModelProvider.class).getSchema(internal);
    // The schema is keyed by entity name, and its fields follow the column order of customer(), so
    // ID comes first.
    Field id = schema.get("CUSTOMER").get(0);
    assertEquals("ID integer", id.getName() + " " + id.getType());
    assertEquals(2, schema.get("CUSTOMER").size());
  }

  @Test
  void refusesBadNamesAndStoresInTheWrongState() throws Exception {
    stores("twice:Sales");
    manager().deployVirtualDataStore("twice");
    // An empty name is rejected as bad configuration before any state check.
    assertEquals("SDF_RUN_VDS_BAD_CFG", code(() -> manager().deployVirtualDataStore("")));
    assertEquals("SDF_RUN_VDS_ALREADY_DEPLOYED", code(() -> manager().deployVirtualDataStore("twice")));
    // Undeploying a store that was never deployed yields UNDEPLOY_DEPLOYED_ERROR.
    assertEquals("SDF_RUN_VDS_UNDEPLOY_DEPLOYED_ERROR", code(() -> manager().undeployVirtualDataStore("none")));
    assertEquals("SDF_RUN_VDS_NOT_DEPLOYED", code(() -> manager().pingVirtualDataStore("none")));
    assertEquals("SDF_RUN_VDS_NOT_DEPLOYED",
        code(() -> manager().previewVirtualDataStoreResults("none", "SELECT 1")));
    // Over REST the same not-deployed ping becomes HTTP 500.
    assertEquals(500, http("GET", "test/ping/none", null).statusCode());
  }

  @Test
  void deniedDeployLeavesStatus() throws Exception {
    stores("denied:Sales");
    manager().deployVirtualDataStore("denied");
    // Swaps in a security manager that denies every permission.
    manager().setProductSecurityManager(new ProductSecurityManager() {
      @Override
      public void checkPermission(String name, String entityType, ProductSecurityPermission permission) {
        throw new ProductSecurityAccessDeniedException("no " + permission + " on " + name);
      }
    });
    try {
      // A store that is already deployed gives DEPLOY_ERROR here, not ALREADY_DEPLOYED, so the
      // denied permission surfaces before the state check.
      assertEquals("SDF_RUN_VDS_DEPLOY_ERROR", code(() -> manager().deployVirtualDataStore("denied")));
    } finally {
      // Restores the context's own security manager in finally, because the manager bean is shared
      // with every later test.
      manager().setProductSecurityManager(context.getBean(ProductSecurityManager.class));
    }
    assertEquals(DeployStatus.Deployed, status("denied"));
  }

  @Test
  void failedDeployEventIsBackedOutAndLeavesStatus() throws Exception {
    stores("back:Sales");
    manager().deployVirtualDataStore("back");
    // Deploying and then undeploying leaves a NotDeployed status record before the failing
    // attempt.
    manager().undeployVirtualDataStore("back");
    List<DeployAction> seen = new ArrayList<>();
    ProductEventListener failing = (Serializable event) -> {
      seen.add(((VDSDeploymentProductEvent) event).getAction());
      // Throws only on the first event, the deploy, so the undeploy sent to back it out goes
      // through and is recorded.
      if (seen.size() == 1) {
        throw new IllegalStateException("listener fails");
      }
    };
    ProductEventManager events = context.getBean(ProductEventManager.class);
    events.registerListener(VDSDeploymentProductEvent.class, failing);
    try {
      assertEquals("SDF_RUN_VDS_DEPLOY_ERROR", code(() -> manager().deployVirtualDataStore("back")));
    } finally {
      // Unregistered in finally so the failing listener cannot reach deploys in other tests that
      // share the event manager.
      events.unregisterListener(VDSDeploymentProductEvent.class, failing);
    }
    // The deploy event was followed by an undeploy, the back-out of the failed deploy.
    assertEquals(List.of(DeployAction.deploy, DeployAction.undeploy), seen);
    assertEquals(DeployStatus.NotDeployed, status("back"));
    assertThrows(SQLException.class, () -> count("back", "\"Sales\".\"CUSTOMER\""));
  }

  @Test
  void deployAllMarksFailingStoreErrorAndGoesOn() throws Exception {
    stores("all:Sales");
    VirtualDataStoreDeploymentStatusEntityManager records =
        context.getBean(VirtualDataStoreDeploymentStatusEntityManager.class);
    // A Deployed status record for a store that has no entry in the settings, so redeploying it
    // must fail.
    records.persistDeploymentStatus(new VirtualDataStoreDeploymentStatusEntity("aaa-missing", DeployStatus.Deployed, ""));
    records.persistDeploymentStatus(new VirtualDataStoreDeploymentStatusEntity("all", DeployStatus.Deployed, ""));
    manager().deployAllVirtualDataStores();
    // The failing store is marked Error, and the store after it is still deployed, as the next
    // assertion shows.
    assertEquals(DeployStatus.Error, status("aaa-missing"));
    assertEquals(60, count("all", "\"Sales\".\"CUSTOMER\""));
  }
}
