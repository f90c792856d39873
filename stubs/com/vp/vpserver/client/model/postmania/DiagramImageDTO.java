// Stands in for the team server's description of a diagram's rendered images (sizes, tile layout,
// file names).
package com.vp.vpserver.client.model.postmania;

public class DiagramImageDTO {
    private int width;
    private int height;
    private boolean tile;
    private int tileWidth;
    private int tileHeight;
    private float[] tileScaleLevels;
    private String[] tileRelativePaths;
    private String overviewRelativePath;
    private String fullImageRelativePath;
    private int topLeftX;
    private int topLeftY;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setTile(boolean tile) {
        this.tile = tile;
    }

    public void setTileWidth(int tileWidth) {
        this.tileWidth = tileWidth;
    }

    public void setTileHeight(int tileHeight) {
        this.tileHeight = tileHeight;
    }

    public void setTileScaleLevels(float[] tileScaleLevels) {
        this.tileScaleLevels = tileScaleLevels;
    }

    public void setTileRelativePaths(String[] tileRelativePaths) {
        this.tileRelativePaths = tileRelativePaths;
    }

    public void setOverviewRelativePath(String overviewRelativePath) {
        this.overviewRelativePath = overviewRelativePath;
    }

    public void setFullImageRelativePath(String fullImageRelativePath) {
        this.fullImageRelativePath = fullImageRelativePath;
    }

    public void setTopLeftX(int topLeftX) {
        this.topLeftX = topLeftX;
    }

    public void setTopLeftY(int topLeftY) {
        this.topLeftY = topLeftY;
    }
}
