// Stand-in for the team server's requirement of an online edition for web diagrams: met by an
// organization whose edition (its product number, 0 when unset) is at least editionId and whose
// expiry date (yyyy-MM-dd, none when unset) has not passed.
package com.vp.vpserver.server.diagram.rest;

import java.time.LocalDate;

import com.vp.vpserver.server.model.VPOrganization;

public class WebDiagramRequiredOnlineEdition {
    private final int editionId;

    public WebDiagramRequiredOnlineEdition(int editionId) {
        this.editionId = editionId;
    }

    public boolean isMetBy(VPOrganization org) {
        if (org == null) {
            return false;
        }
        int edition = org.getProduct() == null ? 0 : Integer.parseInt(org.getProduct());
        String expiry = org.getExpiryDate();
        return edition >= editionId && (expiry == null || !LocalDate.parse(expiry).isBefore(LocalDate.now()));
    }
}
