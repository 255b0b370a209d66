package com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore;

import java.io.Serializable;

/**
 * What a deploy event carries to the data federation engine.
 */
public interface ProductEventPayload extends Serializable {
}
