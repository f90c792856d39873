/*
 * Renders one diagram to PNG files in a folder and returns a DiagramImageDTO that describes them.
 * It measures the diagram and builds one RenderRequest, with an optional watermark, an optional
 * overlay and a filter, that every render reuses. Diagrams over 1,048,576 pixels become 500-pixel
 * tiles at scale 1, 0.5, 0.25 and so on until a level has few enough tiles, plus one downsized
 * overview image. Smaller diagrams become a single full-size image.
 */
package app.sync;

import com.vp.vpserver.client.model.postmania.DiagramImageDTO;
import com.vp.vpserver.server.model.TWPublishDiagram;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import app.session.DiagramRenderUtil;

import app.log.Logger;
import app.image.TiledImage;
import app.workspace.Workspace;
import app.style.DiagramSettings;
import app.style.DiagramStyles;
import app.style.Settings;
import app.render.DefaultPainter;
import app.render.DiagramModel;
import app.render.ElementModel;
import app.render.OverlayConfig;
import app.render.RenderMode;
import app.render.RenderRequest;
import app.render.TileRequest;
import app.watermark.TextWatermark;
import app.io.StreamUtil;

public class DiagramImageExporter {
    /**
     * Edge of each tile in pixels, also stored in the DTO as the tile width and height.
     */
    private static final int TILE_SIZE = 500;
    /**
     * Budget for one tile level, counted as tiles times 500 by 500; 2,097,152 allows 8 tiles,
     * since 9 tiles make 2,250,000.
     */
    private static final int MAX_TILE_PIXELS = 2048 * 1024;
    /**
     * Largest overview area in tiled mode, 1,048,576 pixels.
     */
    private static final int MAX_FULL_PIXELS = 1024 * 1024;
    private static final long MAX_FULL_PIXELS_LONG = 1024 * 1024;

    public static DiagramImageDTO export(Workspace renderContext, TWPublishDiagram diagram, DiagramModel dm,
                                         File diagramImageFolder, String diagramSettingId) {
        DiagramImageDTO diagramImageDTO = new DiagramImageDTO();
        String diagramIdString = String.valueOf(diagram.getId());
        // Creates the folder and any parents before anything is written into it; the boolean
        // result is ignored.
        diagramImageFolder.mkdirs();
        boolean uiDiagram = false;
        // The UI-diagram flag reaches only DiagramRenderUtil.renderImage, for the overview or full
        // image, and not the tile renders.
        if ("UserInterfaceDiagram".equals(dm.getDiagramType())) {
            uiDiagram = true;
        }
        RenderRequest request = new RenderRequest();
        Dimension dim = renderContext.getRenderer().measure(dm);
        int width = dim.width;
        int height = dim.height;
        request.model = dm;
        request.width = width;
        request.height = height;
        request.showBackground = true;
        request.showLabels = true;
        request.detail = 6;
        request.renderMode = RenderMode.DEFAULT;
        // Starts as an empty Rectangle at 0,0; its x and y are copied into the DTO after all
        // rendering.
        request.topLeft = new Rectangle();
        request.clip = null;

        if (dm.getDiagramType().equals("Brainstorm")) {
            request.brainstorm = true;}
        // evaluation watermark
        if (diagram.getWatermark()) {
            final TextWatermark textWaterMark = new TextWatermark();
            textWaterMark.setText("evaluation copy");
            request.addWatermark(textWaterMark);
        }

        // The overlay needs both an ElementModel and a setting id; grid and painter are set even
        // when no stored settings load, and then no style is applied.
        if (dm instanceof ElementModel && diagramSettingId != null) {
            OverlayConfig overlayConfig = new OverlayConfig();
            overlayConfig.setEnabled(true);
			Settings settings =renderContext.getSettingsStore().load(diagramSettingId);
			if (settings != null)
	            overlayConfig.setStyle(DiagramStyles.resolve((ElementModel) dm, (DiagramSettings)settings));
            overlayConfig.setShowGrid(true);
            overlayConfig.setPainter(new DefaultPainter());
            request.overlay = overlayConfig;
        }
        diagramImageDTO.setWidth(width);
        diagramImageDTO.setHeight(height);

        request.setFilter(DiagramRenderUtil.buildFilter(diagram, dm, null));
        if ((long) width * height > MAX_FULL_PIXELS_LONG) {
            diagramImageDTO.setTile(true);
            diagramImageDTO.setTileWidth(TILE_SIZE);
            diagramImageDTO.setTileHeight(TILE_SIZE);
            List<Float> scaleLevelList = new ArrayList<>();
            List<String> tileRelPathList = new ArrayList<>();
            float dynamicScale = 1.0f;
            while (true) {
                int dynamicWidth = (int) (width * dynamicScale);
                int dynamicHeight = (int) (height * dynamicScale);

                TileRequest tileRequest = new TileRequest();
                tileRequest.setMode((byte) 2);
                tileRequest.setScale(dynamicScale);
                // Break count is (size - 1) / 500, so 1000 pixels give one break and two columns,
                // while 1001 give two breaks and three. Each break is divided by the scale to put
                // it in diagram units: 1500 pixels at scale 0.5 give breaks at 1000 and 2000. A
                // width of 500 or less sets no breaks.
                if (dynamicWidth > TILE_SIZE) {
                    float[] colsBreaks = new float[(dynamicWidth - 1) / TILE_SIZE];
                    for (int i = 0; i < colsBreaks.length; i++)
                        colsBreaks[i] = (i + 1) * TILE_SIZE / dynamicScale;
                    tileRequest.setColumnBreaks(colsBreaks);
                }
                if (dynamicHeight > TILE_SIZE) {
                    float[] rowBreaks = new float[(dynamicHeight - 1) / TILE_SIZE];
                    for (int i = 0; i < rowBreaks.length; i++)
                        rowBreaks[i] = (i + 1) * TILE_SIZE / dynamicScale;
                    tileRequest.setRowBreaks(rowBreaks);
                }

                request.tileRequest = tileRequest;
                Image image = renderContext.getRenderer().render(request);
                // If the renderer returns anything other than a TiledImage, tileCount stays 0, the
                // budget test passes at once and no scale level is recorded.
                int tileCount = 0;

                if (image instanceof TiledImage) {
                    // Four-digit form of 1000 times the scale: 1 gives "1000", 0.5 gives "0500",
                    // 0.125 gives "0125".
                    String scaleSuffix = new DecimalFormat("0000").format(1000 * dynamicScale);
                    File[][] tiles = ((TiledImage) image).getTiles();
                    for (int row = 0; row < tiles.length; row++) {
                        for (int col = 0; col < tiles[row].length; col++) {
                            // Copies each tile to <id>_<scale>_<col>_<row>.png and then deletes
                            // the rendered tile file. The array is indexed row first, but the name
                            // puts the column first.
                            StreamUtil.copy(tiles[row][col], new File(diagramImageFolder,
                                    diagramIdString + "_" + scaleSuffix + "_" + col + "_" + row + ".png"));
                            tiles[row][col].delete();
                            tileCount++;
                        }
                    }
                    scaleLevelList.add(dynamicScale);
                    // One template per recorded scale, whose %col% and %row% placeholders match
                    // the names written above.
                    tileRelPathList.add(diagramIdString + "_" + scaleSuffix + "_%col%_%row%.png");
                }
                // Every rendered level is kept, not only the last. For 3000 by 2000 with one tile
                // per cell, scale 1 gives 24 tiles (6,000,000 pixels, over budget) and scale 0.5
                // gives 6 tiles (1,500,000), so two levels are stored.
                if (tileCount * TILE_SIZE * TILE_SIZE <= MAX_TILE_PIXELS) {
                    float[] scaleLevels = new float[scaleLevelList.size()];
                    for (int i = 0; i < scaleLevels.length; i++)
                        scaleLevels[i] = scaleLevelList.get(i);
                    diagramImageDTO.setTileScaleLevels(scaleLevels);
                    diagramImageDTO.setTileRelativePaths(
                            tileRelPathList.toArray(new String[tileRelPathList.size()]));
                    // Clears the tile request so that the overview render returns one image
                    // instead of tiles.
                    request.tileRequest = null;
                    // Fits about 1,048,576 pixels at the same aspect ratio. For 3000 by 2000 the
                    // ratio is 1.5, so the height is (int) sqrt(1048576 / 1.5) = 836 and the width
                    // is (int) (1.5 * 836) = 1254.
                    if ((long) width * height > MAX_FULL_PIXELS) {
                        double ratio = (double) width / height;
                        int sqrtHeight = (int) Math.sqrt(MAX_FULL_PIXELS / ratio);
                        int sqrtWidth = (int) (ratio * sqrtHeight);
                        request.targetSize = new Dimension(sqrtWidth, sqrtHeight);
                    }
                    Image overview = DiagramRenderUtil.renderImage(renderContext.getRenderer(), request, uiDiagram);
                    // A null overview or a failed write is only logged, and the DTO's overview
                    // path stays unset; the full image below is handled the same way.
                    if (overview != null)
                        try {
                            String overviewImageRelationPath = diagramIdString + "_overview.png";
                            ImageIO.write((RenderedImage) overview, "png",
                                    new File(diagramImageFolder, overviewImageRelationPath));
                            diagramImageDTO.setOverviewRelativePath(overviewImageRelationPath);
                        } catch (IOException ex) {
                            Logger.log(ex);
                        }
                    break;
                }
                dynamicScale /= 2.0F;
            }

        } else {
            diagramImageDTO.setTile(false);
            Image fullImage = DiagramRenderUtil.renderImage(renderContext.getRenderer(), request, uiDiagram);
            if (fullImage != null) {
                try {
                    String fullImageRelativePath = diagramIdString + "_full.png";
                    ImageIO.write((RenderedImage) fullImage, "png",
                            new File(diagramImageFolder, fullImageRelativePath));
                    diagramImageDTO.setFullImageRelativePath(fullImageRelativePath);
                } catch (IOException ex) {
                    Logger.log(ex);
                }
            }
        }

        diagramImageDTO.setTopLeftX(request.topLeft.x);
        diagramImageDTO.setTopLeftY(request.topLeft.y);
        return diagramImageDTO;
    }
}
