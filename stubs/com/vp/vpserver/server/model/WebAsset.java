// Stand-in for the team server's persistence layer: a stored web-diagram asset (table WebAsset),
// e.g. an SVG image taken out of a diagram's content.
package com.vp.vpserver.server.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "WebAsset")
public class WebAsset {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int assetId;
    private String contentType;
    private String type;
    private boolean publicAsset;
    private long createAt;
    @Column(columnDefinition = "text")
    private String content;

    public int getAssetId() { return assetId; }
    public String getContentType() { return contentType; }
    public String getType() { return type; }
    public boolean getPublicAsset() { return publicAsset; }
    public long getCreateAt() { return createAt; }
    public String getContent() { return content; }
    public void setContentType(String contentType) { this.contentType = contentType; }
    public void setType(String type) { this.type = type; }
    public void setPublicAsset(boolean publicAsset) { this.publicAsset = publicAsset; }
    public void setCreateAt(long createAt) { this.createAt = createAt; }
    public void setContent(String content) { this.content = content; }
}
