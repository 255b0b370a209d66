/*
 * Exposes virtual data store refresh over REST under /runtime/virtualdatastore/refresh and hands
 * each request to the injected refresh manager. A success gives an empty 200 response, and a
 * VirtualDataStoreRuntimeException becomes a 500 response whose entity is the exception itself.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.runtime.virtualdatastore.refresh.ws;

import com.g1.dcg.manager.Manager;
import com.pb.spectrum.edv.dvcore.dvspectrum.runtime.virtualdatastore.VirtualDataStoreRuntimeException;
import com.pb.spectrum.edv.dvcore.dvspectrum.runtime.virtualdatastore.refresh.VirtualDataStoreRefreshManager;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Manager
@Path("/runtime/virtualdatastore/refresh")
@Produces(MediaType.APPLICATION_JSON)

public class VirtualDataStoreRefreshManagerService {

    private VirtualDataStoreRefreshManager virtualDataStoreRefreshManager;

    public void setVirtualDataStoreRefreshManager(VirtualDataStoreRefreshManager virtualDataStoreRefreshManager) {
        this.virtualDataStoreRefreshManager = virtualDataStoreRefreshManager;
    }

    /**
     * The type path segment must match a VirtualDataStoreType constant name, and a mismatch raises
     * an unchecked exception from valueOf that this catch does not handle.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("all/{type}")
    public Response refreshAllVirtualDataStore(@PathParam("type") String type) {
        try {
            virtualDataStoreRefreshManager.refreshAllVDS(type);
            return Response.ok().build();
        } catch (VirtualDataStoreRuntimeException e) {
            // Wrapping the exception together with a prepared response makes the JAX-RS runtime
            // send that 500 response.
            throw new WebApplicationException(e, Response.serverError().entity(e).build());
        }

    }

    /**
     * A GET on the store name both undeploys, if deployed, and redeploys that one store.
     */
    @GET
    @Path("/{name}")
    public Response refreshVirtualDataStore(@PathParam("name") String vdsName) {

        try {
            virtualDataStoreRefreshManager.refreshVDS(vdsName);
            return Response.ok().build();
        } catch (VirtualDataStoreRuntimeException e) {
            throw new WebApplicationException(e, Response.serverError().entity(e).build());
        }

    }
}
