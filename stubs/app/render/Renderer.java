// Stands in for the modelling tool's diagram renderer: draws each shape of the diagram as a box
// with its name at its position, either as one image or cut into tile files.
package app.render;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import app.image.TiledImage;
import app.watermark.TextWatermark;

public class Renderer {
    /** Blank space around the shapes, in diagram pixels. */
    private static final int MARGIN = 20;
    private static final int GRID = 20;

    /** The drawn size of the diagram at scale 1. */
    public Dimension measure(DiagramModel dm) {
        Rectangle bounds = dm.bounds();
        return new Dimension(bounds.width + 2 * MARGIN, bounds.height + 2 * MARGIN);
    }

    /**
     * Draws request.model at request.width x request.height (or scaled to request.targetSize), or,
     * with a tile request, at the tile scale cut at its breaks into PNG files of a TiledImage.
     */
    public Image render(RenderRequest request) {
        Rectangle bounds = request.model.bounds();
        request.topLeft.setLocation(bounds.x - MARGIN, bounds.y - MARGIN);
        TileRequest tiles = request.tileRequest;
        if (tiles == null) {
            Dimension size = request.targetSize != null ? request.targetSize : new Dimension(request.width, request.height);
            return draw(request, (double) size.width / request.width, 0, 0, size.width, size.height);
        }
        int[] xs = edges(tiles.columnBreaks, request.width, tiles.scale);
        int[] ys = edges(tiles.rowBreaks, request.height, tiles.scale);
        File[][] files = new File[ys.length - 1][xs.length - 1];
        try {
            for (int row = 0; row < files.length; row++) {
                for (int col = 0; col < files[row].length; col++) {
                    BufferedImage tile = draw(request, tiles.scale, xs[col], ys[row], xs[col + 1] - xs[col], ys[row + 1] - ys[row]);
                    files[row][col] = File.createTempFile("tile", ".png");
                    ImageIO.write(tile, "png", files[row][col]);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new TiledImage(files, xs[xs.length - 1], ys[ys.length - 1]);
    }

    /** Pixel edges of the tiles: 0, each break, then the full length, all scaled. */
    private static int[] edges(float[] breaks, int length, float scale) {
        int[] edges = new int[breaks.length + 2];
        for (int i = 0; i < breaks.length; i++)
            edges[i + 1] = Math.round(breaks[i] * scale);
        edges[edges.length - 1] = Math.max(1, Math.round(length * scale));
        return edges;
    }

    /** Draws the part of the scaled diagram that starts at pixel (x, y) into a w x h image. */
    private static BufferedImage draw(RenderRequest request, double scale, int x, int y, int w, int h) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        if (request.showBackground) {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, w, h);
        }
        g.translate(-x, -y);
        g.scale(scale, scale);
        g.translate(-request.topLeft.x, -request.topLeft.y);
        if (request.clip != null)
            g.clip(request.clip);
        OverlayConfig overlay = request.overlay;
        if (overlay != null && overlay.enabled && overlay.showGrid) {
            g.setColor(new Color(230, 230, 230));
            for (int gx = request.topLeft.x; gx < request.topLeft.x + request.width; gx += GRID)
                g.drawLine(gx, request.topLeft.y, gx, request.topLeft.y + request.height);
            for (int gy = request.topLeft.y; gy < request.topLeft.y + request.height; gy += GRID)
                g.drawLine(request.topLeft.x, gy, request.topLeft.x + request.width, gy);
        }
        g.setStroke(new BasicStroke(1f));
        for (DiagramModel.Box box : request.model.boxes) {
            if (!request.filter.test(box))
                continue;
            Rectangle r = box.bounds;
            g.setColor(new Color(255, 255, 220));
            g.fillRect(r.x, r.y, r.width, r.height);
            g.setColor(Color.BLACK);
            g.drawRect(r.x, r.y, r.width, r.height);
            if (request.showLabels && !box.name.isEmpty())
                g.drawString(box.name, r.x + 4, r.y + g.getFontMetrics().getAscent() + 2);
        }
        g.setTransform(new java.awt.geom.AffineTransform());
        g.setClip(null);
        g.setColor(Color.GRAY);
        for (TextWatermark watermark : request.watermarks)
            g.drawString(watermark.getText(), 4, h - 4);
        g.dispose();
        return image;
    }
}
