// Stand-in for the hosting platform's data source metadata.
package com.pb.spectrum.api.metadata.datasourceinfo;

/**
 * A data source: its unique ID and the JDBC url, user and password to reach it.
 */
public class DataSourceInfo {

  private String uniqueID;

  private String url;

  private String user;

  private String password;

  public String getUniqueID() {
    return uniqueID;
  }

  public void setUniqueID(String uniqueID) {
    this.uniqueID = uniqueID;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }
}
