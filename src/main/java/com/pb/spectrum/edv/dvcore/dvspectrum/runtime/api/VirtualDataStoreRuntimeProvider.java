package com.pb.spectrum.edv.dvcore.dvspectrum.runtime.api;

/**
 * Provider interface to VirtualDataStoreRuntimeManager.
 */
public interface VirtualDataStoreRuntimeProvider {
}
