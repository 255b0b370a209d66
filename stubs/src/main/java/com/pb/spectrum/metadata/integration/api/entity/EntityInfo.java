// Stand-in for the hosting platform's metadata integration API.
package com.pb.spectrum.metadata.integration.api.entity;

/**
 * Names an entity.
 */
public class EntityInfo {

  private String entityName;

  public String getEntityName() {
    return entityName;
  }

  public void setEntityName(String entityName) {
    this.entityName = entityName;
  }
}
