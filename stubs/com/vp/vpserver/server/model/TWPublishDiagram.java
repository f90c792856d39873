// Stands in for the team server's published-diagram record: its diagram id and whether its images
// carry the evaluation watermark. No licence is known here, so a record starts as an evaluation
// copy and its images are stamped.
package com.vp.vpserver.server.model;

public class TWPublishDiagram {
    private String id;
    private boolean watermark = true;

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
