package com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore;

/**
 * Action carried by a deployment event.
 */
public enum DeployAction {
  deploy, undeploy
}
