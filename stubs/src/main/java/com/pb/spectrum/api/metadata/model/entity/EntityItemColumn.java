// Stand-in for the hosting platform's model metadata.
package com.pb.spectrum.api.metadata.model.entity;

/**
 * A column of a model entity.
 */
public class EntityItemColumn {

  private String name;

  private String spectrumType;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getSpectrumType() {
    return spectrumType;
  }

  public void setSpectrumType(String spectrumType) {
    this.spectrumType = spectrumType;
  }
}
