/*
 * Stores deployment status records in the VDS_DEPLOYMENT_STATUS table through a Spring
 * JdbcTemplate, keyed by store name. setDataSource must be called before any other method, because
 * it creates the template that all of them share. Each method turns Spring's DataAccessException
 * into the platform's PersistenceException, so callers see one exception type for database
 * failures, including a missing table.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.persistence.virtualdatastore.impl;

import com.pb.spectrum.api.persistence.PersistenceException;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.DeployStatus;
import com.pb.spectrum.edv.dvcore.dvcommon.persistence.virtualdatastore.VirtualDataStoreDeploymentStatusEntity;
import com.pb.spectrum.edv.dvcore.dvcommon.persistence.virtualdatastore.VirtualDataStoreDeploymentStatusEntityManager;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Keeps the deployment status records in the VDS_DEPLOYMENT_STATUS table over JDBC.
 */
public class VirtualDataStoreDeploymentStatusEntityManagerImpl
    implements VirtualDataStoreDeploymentStatusEntityManager {

  /**
   * Column list shared by both row-reading queries. Its order must match the indexes 1 to 3 that
   * ROW_MAPPER reads.
   */
  private static final String SELECT =
      "SELECT VDS_NAME, STATUS, STATUS_DESCRIPTION FROM VDS_DEPLOYMENT_STATUS";

  /**
   * Rebuilds the status from its stored name with valueOf. A STATUS value other than exactly
   * Deployed, NotDeployed or Error raises IllegalArgumentException, which is not a
   * DataAccessException, so the catch blocks pass it through unchanged.
   */
  private static final RowMapper<VirtualDataStoreDeploymentStatusEntity> ROW_MAPPER =
      (rs, rowNum) -> new VirtualDataStoreDeploymentStatusEntity(rs.getString(1),
          DeployStatus.valueOf(rs.getString(2)), rs.getString(3));

  private JdbcTemplate jdbcTemplate;

  public void setDataSource(DataSource dataSource) {
    this.jdbcTemplate = new JdbcTemplate(dataSource);
  }

  @Override
  public VirtualDataStoreDeploymentStatusEntity getDeploymentStatus(String vdsName) {
    try {
      List<VirtualDataStoreDeploymentStatusEntity> found =
          jdbcTemplate.query(SELECT + " WHERE VDS_NAME = ?", ROW_MAPPER, vdsName);
      // An empty result gives null rather than an exception.
      return found.isEmpty() ? null : found.get(0);
    } catch (DataAccessException e) {
      throw new PersistenceException(e);
    }
  }

  @Override
  public void persistDeploymentStatus(VirtualDataStoreDeploymentStatusEntity entity) {
    try {
      // MERGE with KEY (VDS_NAME) updates the row of that name if one exists and inserts it
      // otherwise. Persisting twice for one store therefore leaves a single row holding the later
      // values.
      jdbcTemplate.update("MERGE INTO VDS_DEPLOYMENT_STATUS (VDS_NAME, STATUS, STATUS_DESCRIPTION)"
          + " KEY (VDS_NAME) VALUES (?, ?, ?)", entity.getVdsName(), entity.getStatus().name(),
          entity.getStatusDescription());
    } catch (DataAccessException e) {
      throw new PersistenceException(e);
    }
  }

  @Override
  public List<String> listDeployedVirtualDataStores() {
    try {
      // Names come back sorted by VDS_NAME, and stores recorded as NotDeployed or Error are left
      // out.
      return jdbcTemplate.queryForList("SELECT VDS_NAME FROM VDS_DEPLOYMENT_STATUS WHERE STATUS = ?"
          + " ORDER BY VDS_NAME", String.class, DeployStatus.Deployed.name());
    } catch (DataAccessException e) {
      throw new PersistenceException(e);
    }
  }

  @Override
  public List<VirtualDataStoreDeploymentStatusEntity> listDeploymentStatus() {
    try {
      // Same column order as the single-store query, so ROW_MAPPER applies unchanged; rows come
      // back sorted by name.
      return jdbcTemplate.query(SELECT + " ORDER BY VDS_NAME", ROW_MAPPER);
    } catch (DataAccessException e) {
      throw new PersistenceException(e);
    }
  }
}
