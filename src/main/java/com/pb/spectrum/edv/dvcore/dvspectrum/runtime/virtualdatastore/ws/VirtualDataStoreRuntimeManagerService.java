/*
 * Exposes virtual data store runtime operations as JSON REST endpoints under
 * /runtime/virtualdatastore, and each one passes straight through to the injected runtime manager.
 * Deployment is handled on /deploy/{name}, where POST deploys, DELETE undeploys and GET returns
 * the status, while GET on /deploy/ lists the status of every deployment the manager reports. The
 * /test paths check that a store can be reached and preview query results from it. In every
 * endpoint a VirtualDataStoreRuntimeException is turned into a 500 response that carries the
 * exception as its entity.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.runtime.virtualdatastore.ws;

import com.g1.dcg.manager.Manager;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.VirtualDataStoreResults;
import com.pb.spectrum.edv.dvcore.dvcommon.persistence.virtualdatastore.VirtualDataStoreDeploymentStatusEntity;
import com.pb.spectrum.edv.dvcore.dvspectrum.runtime.virtualdatastore.VirtualDataStoreRuntimeException;
import com.pb.spectrum.edv.dvcore.dvspectrum.runtime.virtualdatastore.VirtualDataStoreRuntimeManager;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

@Manager
@Path("/runtime/virtualdatastore")
@Produces(MediaType.APPLICATION_JSON)

public class VirtualDataStoreRuntimeManagerService {
    private VirtualDataStoreRuntimeManager vdsRuntimeManager;

    public void setVdsRuntimeManager(VirtualDataStoreRuntimeManager vdsRuntimeManager) {
        this.vdsRuntimeManager = vdsRuntimeManager;
    }

    /**
     * Deploys the named store and answers with an empty 200 response on success.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("/deploy/{name}")
    public Response deployVirtualDataStore(@PathParam("name") String name) {
        try {
            vdsRuntimeManager.deployVirtualDataStore(name);
            return Response.ok().build();
        } catch (VirtualDataStoreRuntimeException e) {
            throw new WebApplicationException(e, Response.serverError().entity(e).build());
        }
    }


    /**
     * Shares its path with deploy and the status query, so the HTTP method alone picks which
     * operation runs.
     */
    @DELETE
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("/deploy/{name}")
    public Response undeployVirtualDataStore(@PathParam("name") String name) {
        try {
            vdsRuntimeManager.undeployVirtualDataStore(name);
            return Response.ok().build();
        } catch (VirtualDataStoreRuntimeException e) {
            throw new WebApplicationException(e, Response.serverError().entity(e).build());
        }
    }

    /**
     * Returns the manager's status entity directly, and the framework serializes it as JSON.
     */
    @GET
    @Path("/deploy/{name}")
    public VirtualDataStoreDeploymentStatusEntity deploymentStatus(@PathParam("name") String name) {
        try {
            return vdsRuntimeManager.getVirtualDataStoreDeploymentStatus(name);
        } catch (VirtualDataStoreRuntimeException e) {
            throw new WebApplicationException(e, Response.serverError().entity(e).build());
        }
    }

    /**
     * The trailing slash in the path keeps the list endpoint apart from the per-name status
     * lookup.
     */
    @GET
    @Path("/deploy/")
    public List<VirtualDataStoreDeploymentStatusEntity> listDeploymentStatus() {
        try {
            return vdsRuntimeManager.listDeploymentStatus();
        } catch (VirtualDataStoreRuntimeException e) {
            throw new WebApplicationException(e, Response.serverError().entity(e).build());
        }
    }

    /**
     * Success gives an empty 200 response, while failure to reach the store comes back as a 500
     * carrying the exception.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/test/ping/{name}")
    public Response pingVirtualDataStore(@PathParam("name") String name) {
        try {
            vdsRuntimeManager.pingVirtualDataStore(name);
            return Response.ok().build();
        } catch (VirtualDataStoreRuntimeException e) {
            throw new WebApplicationException(e, Response.serverError().entity(e).build());
        }
    }

    /**
     * The request body, which has no annotation, is bound as the raw SQL text to run against the
     * named store.
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/test/preview/{name}")
    public VirtualDataStoreResults previewVirtualDataStoreData(@PathParam("name") String name,
                                                               String sqlStatement, @Context SecurityContext sc) {
        try {
            // The manager runs the given SQL against the named store and returns its results as a
            // VirtualDataStoreResults, serialized as JSON.
            return vdsRuntimeManager.previewVirtualDataStoreResults(name, sqlStatement);
        } catch (VirtualDataStoreRuntimeException e) {
            throw new WebApplicationException(e, Response.serverError().entity(e).build());
        }


    }
}
