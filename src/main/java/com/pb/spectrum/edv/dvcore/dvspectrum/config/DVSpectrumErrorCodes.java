/*
 * Groups the error codes of the model store runtime; each enum constant pairs a code name with a
 * detail template. Four constants take no argument: SDF_RUN_VDS_BAD_CFG,
 * SDF_RUN_VDS_UNDEPLOY_ALL_ERRORS, SDF_RUN_VDS_LIST_ERROR and
 * SDF_RUN_VDS_DEPLOYMENT_STATUS_ALL_ERROR. Every other constant expects exactly one argument.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config;

/**
 * Error codes of the data virtualization module, each with its detail message.
 */
public final class DVSpectrumErrorCodes {

  /**
   * The class only holds the nested enum, and the private constructor keeps it from being
   * instantiated.
   */
  private DVSpectrumErrorCodes() {
  }

  /**
   * Errors of the model store runtime; %s in a detail stands for the store name or type.
   */
  public enum ModelStoreRuntimeErrorCodes {
    SDF_RUN_VDS_BAD_CFG("The virtual data store name must not be empty."),
    SDF_RUN_VDS_ALREADY_DEPLOYED("Virtual data store %s is already deployed."),
    SDF_RUN_VDS_DEPLOY_ERROR("Virtual data store %s could not be deployed."),
    SDF_RUN_VDS_UNDEPLOY_ERROR("Virtual data store %s could not be undeployed."),
    SDF_RUN_VDS_UNDEPLOY_DEPLOYED_ERROR("Virtual data store %s is not deployed, so it can't be undeployed."),
    SDF_RUN_VDS_UNDEPLOY_ALL_ERRORS("The deployed virtual data stores could not all be undeployed."),
    SDF_RUN_VDS_NOT_DEPLOYED("Virtual data store %s is not deployed."),
    SDF_RUN_VDS_PING_ERROR("Virtual data store %s did not answer the ping."),
    SDF_RUN_VDS_PREVIEW_ERROR("The preview of virtual data store %s failed."),
    SDF_RUN_VDS_LIST_ERROR("The deployed virtual data stores could not be listed."),
    SDF_RUN_VDS_DEPLOYMENT_STATUS_ERROR("The deployment status of virtual data store %s could not be read."),
    SDF_RUN_VDS_DEPLOYMENT_STATUS_ALL_ERROR("The deployment status of the virtual data stores could not be read."),
    /**
     * For example, String.format(getDetail(), VirtualDataStoreType.ModelStore) gives "The virtual
     * data stores of type ModelStore could not be refreshed."
     */
    SDF_RUN_VDS_REFRESH_ERROR("The virtual data stores of type %s could not be refreshed.");

    private final String detail;

    ModelStoreRuntimeErrorCodes(String detail) {
      this.detail = detail;
    }

    /**
     * Returns the raw template. Filling in %s is left to the caller, and a detail without %s can
     * be used as it stands.
     */
    public String getDetail() {
      return detail;
    }
  }
}
