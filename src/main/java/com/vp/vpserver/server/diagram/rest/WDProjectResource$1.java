package com.vp.vpserver.server.diagram.rest;

import com.vp.vpserver.server.model.WebAsset;
import com.vp.vpserver.shared.webdiagram.WDAssetDTO;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;

import org.orm.PersistentException;

import app.session.FeatureGate;

import common.util.EncodingUtils;
import app.log.Logger;
import core.diagram.DiagramUrlRewriter;
import app.io.StreamUtil;

class WDProjectResource$1 extends DiagramUrlRewriter {
    private final WDProjectResource resource;
    private final boolean externalizeSvg;

	WDProjectResource$1(WDProjectResource resource, LinkedHashMap<String, Long> chartId2DocId_out,
			LinkedHashMap<String, Long> docId2DocId_out, LinkedHashMap<String, Long> projectId2ProjectId_out,
			boolean externalizeSvg_) {
		super(chartId2DocId_out, docId2DocId_out, projectId2ProjectId_out);
		this.resource = resource;
		externalizeSvg = externalizeSvg_;
	}

	@Override
    protected String rewriteUrl(String tagName,String currentUrl){
        if (externalizeSvg && "image".equals(tagName) && currentUrl.startsWith("data:image/svg+xml,")){
            File tempSvg = null;
            try {
                tempSvg = File.createTempFile("external","svg");
                String data = currentUrl.substring(currentUrl.indexOf(",") + 1);
                byte[] svg;
                try {
                    svg = Base64.getDecoder().decode(data);
                } catch (IllegalArgumentException notBase64) {
                    // Not Base64: the data is percent-encoded SVG text, in which '+' stands for itself.
                    svg = URLDecoder.decode(data.replace("+", "%2B"), StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8);
                }
                StreamUtil.writeBytes(tempSvg, svg);
                String source;
                FileInputStream fin = null;
                try {
                    fin = new FileInputStream(tempSvg);
                    source =  EncodingUtils.readText(fin);
                }finally {
                    if (fin != null) {
                        fin.close();
                    }
                }
                
                WDAssetDTO webDiagramDTO = new WDAssetDTO();
                webDiagramDTO.setContentType("image/svg+xml");
                webDiagramDTO.setIsPublic(false);
                webDiagramDTO.setType("image");
                webDiagramDTO.setCreateAt(System.currentTimeMillis());
                WebAsset asset= WDAssetResource.createAssetImpl(webDiagramDTO, tempSvg, source);
                return "https://" + FeatureGate.getOrganization().getDomain() + "/rest/diagrams/assets/"+asset.getAssetId()+".svg";
            }catch(IOException | IllegalArgumentException ex){
                Logger.error(ex);
            } catch (PersistentException e) {
                Logger.error(e);
            } finally {
                if (tempSvg!= null){
                    tempSvg.delete();
                }
            }
        }
        return super.rewriteUrl(tagName,currentUrl);
    }
}
