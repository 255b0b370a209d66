// Stand-in for the hosting platform's metadata integration API.
package com.pb.spectrum.metadata.integration.api.model;

import java.util.List;

/**
 * An internal model: the physical models it is made of.
 */
public class InternalModelConfiguration {

  private List<PhysicalModelConfiguration> physicalModelConfigurations;

  public List<PhysicalModelConfiguration> getPhysicalModelConfigurations() {
    return physicalModelConfigurations;
  }

  public void setPhysicalModelConfigurations(
      List<PhysicalModelConfiguration> physicalModelConfigurations) {
    this.physicalModelConfigurations = physicalModelConfigurations;
  }
}
