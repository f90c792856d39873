// Stand-in for the team server's web-diagram asset resource: stores an asset (e.g. an SVG image
// taken out of a diagram's content) as a WebAsset row holding its text, and serves a stored SVG at
// GET /assets/{id}.svg (a private asset only to a signed-in user).
package com.vp.vpserver.server.diagram.rest;

import java.io.File;

import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

import org.orm.PersistentException;

import com.vp.vpserver.server.model.VPServerDesignPersistentManager;
import com.vp.vpserver.server.model.WebAsset;
import com.vp.vpserver.shared.webdiagram.WDAssetDTO;

@Path("/assets")
public class WDAssetResource extends WDResource {

    /** Stores the asset; the file's text is given as source. */
    public static WebAsset createAssetImpl(WDAssetDTO dto, File file, String source) throws PersistentException {
        WebAsset asset = new WebAsset();
        asset.setContentType(dto.getContentType());
        asset.setType(dto.getType());
        asset.setPublicAsset(dto.getIsPublic());
        asset.setCreateAt(dto.getCreateAt());
        asset.setContent(source);
        VPServerDesignPersistentManager.instance().getSession().save(asset);
        return asset;
    }

    @GET
    @Path("/{id}.svg")
    @Produces("image/svg+xml")
    public String getSvg(@PathParam("id") int id) throws PersistentException {
        WebAsset asset = VPServerDesignPersistentManager.instance().getSession().get(WebAsset.class, id);
        if (asset == null || !"image/svg+xml".equals(asset.getContentType())) {
            throw new NotFoundException("Asset not found");
        }
        if (!asset.getPublicAsset()) {
            validateAndGetUserInfoId();
        }
        return asset.getContent();
    }
}
