/*
 * Checks the configuration provider against a temporary settings file and the status store against
 * an in-memory H2 database. The tests cover lookups that find nothing, wrapped read and database
 * failures, and key-based replacement of status rows.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pb.spectrum.api.persistence.PersistenceException;
import com.pb.spectrum.edv.dvcore.dvcommon.DataFederationConfigException;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.VirtualDataStoreType;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.DeployStatus;
import com.pb.spectrum.edv.dvcore.dvcommon.persistence.virtualdatastore.VirtualDataStoreDeploymentStatusEntity;
import com.pb.spectrum.edv.dvcore.dvcommon.persistence.virtualdatastore.impl.VirtualDataStoreDeploymentStatusEntityManagerImpl;
import com.pb.spectrum.metadata.integration.api.model.info.ModelInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * The configuration provider's and the status store's own rules.
 */
class ConfigurationAndStatusStoreTest {

  @Test
  void configurationProviderRefusesWhatTheFileLacks() throws Exception {
    Path settings = Files.createTempFile("vds", ".json");
    // The file lists one store and no models, so a store lookup by any other name and every model
    // lookup must fail.
    Files.writeString(settings, "{\"virtualDataStores\": [{\"name\": \"s\", \"type\": \"ModelStore\"}]}");
    DataVirtualizationConfigurationProviderImpl provider = new DataVirtualizationConfigurationProviderImpl();
    provider.setSettingsFile(settings.toFile());
    // The single store has type ModelStore, so the list holds just its name.
    assertEquals(List.of("s"), provider.getVDSList(VirtualDataStoreType.ModelStore));
    assertThrows(DataFederationConfigException.class, () -> provider.getVirtualDataStore("t"));
    ModelInfo model = new ModelInfo();
    model.setName("m");
    // The file has no physicalModels or logicalModels, so both lists stay empty and getView finds
    // nothing.
    assertThrows(DataFederationConfigException.class, () -> provider.getView(model));
    // A path that does not exist makes the next read fail, and the assertion checks that the
    // underlying IOException is kept as the cause.
    provider.setSettingsFile(new File(settings + ".missing"));
    assertInstanceOf(IOException.class, assertThrows(DataFederationConfigException.class,
        () -> provider.getVDSList(VirtualDataStoreType.ModelStore)).getCause());
  }

  @Test
  void statusStoreInsertsReplacesAndWrapsDatabaseFailures() {
    JdbcDataSource dataSource = new JdbcDataSource();
    // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive between connections, so the
    // schema created below is still there for the later calls.
    dataSource.setURL("jdbc:h2:mem:statustest;DB_CLOSE_DELAY=-1");
    VirtualDataStoreDeploymentStatusEntityManagerImpl store = new VirtualDataStoreDeploymentStatusEntityManagerImpl();
    store.setDataSource(dataSource);
    // No schema has been loaded yet, so the query's DataAccessException must surface as
    // PersistenceException.
    assertThrows(PersistenceException.class, () -> store.getDeploymentStatus("s"));

    new ResourceDatabasePopulator(new ClassPathResource("vds-status-schema.sql")).execute(dataSource);
    // With the schema loaded but the table still empty, the lookup gives null rather than an
    // exception.
    assertNull(store.getDeploymentStatus("s"));
    store.persistDeploymentStatus(new VirtualDataStoreDeploymentStatusEntity("s", DeployStatus.Deployed, ""));
    // The second persist for s replaces the first through the MERGE key, so s ends as Error with
    // the description failed.
    store.persistDeploymentStatus(new VirtualDataStoreDeploymentStatusEntity("s", DeployStatus.Error, "failed"));
    store.persistDeploymentStatus(new VirtualDataStoreDeploymentStatusEntity("t", DeployStatus.Deployed, ""));
    assertEquals("failed", store.getDeploymentStatus("s").getStatusDescription());
    // Three persists over two distinct names leave two rows. Only t is still Deployed, so the
    // deployed list holds t alone.
    assertEquals(2, store.listDeploymentStatus().size());
    assertEquals(List.of("t"), store.listDeployedVirtualDataStores());
  }
}
