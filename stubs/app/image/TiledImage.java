// Stands in for the modelling tool's tiled image: a rendered image kept as tile files
// ([row][col]) instead of pixels in memory.
package app.image;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.io.File;

public class TiledImage extends Image {
    private final File[][] tiles;
    private final int width;
    private final int height;

    public TiledImage(File[][] tiles, int width, int height) {
        this.tiles = tiles;
        this.width = width;
        this.height = height;
    }

    public File[][] getTiles() {
        return tiles;
    }

    @Override
    public int getWidth(ImageObserver observer) {
        return width;
    }

    @Override
    public int getHeight(ImageObserver observer) {
        return height;
    }

    @Override
    public ImageProducer getSource() {
        throw new UnsupportedOperationException("the pixels are in the tile files");
    }

    @Override
    public Graphics getGraphics() {
        throw new UnsupportedOperationException("the pixels are in the tile files");
    }

    @Override
    public Object getProperty(String name, ImageObserver observer) {
        return UndefinedProperty;
    }
}
