// Stand-in for the hosting platform's data source SDK.
package com.pb.spectrum.iosdk.datasource;

/**
 * A named, typed field of a data source schema.
 */
public class Field {

  private String name;

  private String type;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }
}
