// Stands in for the team server's published-diagram record: its diagram id and whether its images
// carry the evaluation watermark.
package com.vp.vpserver.server.model;

public class TWPublishDiagram {
    private String id;
    private boolean watermark;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean getWatermark() {
        return watermark;
    }
}
