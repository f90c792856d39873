// Stand-in for the team server's web-diagram DTO describing an asset to store (e.g. an SVG image).
package com.vp.vpserver.shared.webdiagram;

public class WDAssetDTO {
    private String contentType;
    private boolean isPublic;
    private String type;
    private long createAt;

    public String getContentType() { return contentType; }
    public void setContentType(String contentType) { this.contentType = contentType; }
    public boolean getIsPublic() { return isPublic; }
    public void setIsPublic(boolean isPublic) { this.isPublic = isPublic; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public long getCreateAt() { return createAt; }
    public void setCreateAt(long createAt) { this.createAt = createAt; }
}
