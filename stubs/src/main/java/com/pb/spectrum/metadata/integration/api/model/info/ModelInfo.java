// Stand-in for the hosting platform's metadata integration API.
package com.pb.spectrum.metadata.integration.api.model.info;

/**
 * Names a model.
 */
public class ModelInfo {

  private String name;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
