// Stand-in for the modelling tool's office-document renderer: draws a document's thumbnail (PNG) as
// a page headed by the document type, with the file's name and size. Only an office document (a
// zip-based Office Open XML file or an older OLE2 compound file) is taken.
package app.thumbnail;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class ThumbnailGenerator {
    private static final int WIDTH = 160;
    private static final int HEIGHT = 200;

    public static byte[] generate(String documentType, File source, String webdiagramId) throws IOException {
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(source)) {
            if (in.readNBytes(head, 0, 4) < 4 || !(isZip(head) || isOle2(head))) {
                throw new IOException("not an office document: " + source.getName());
            }
        }
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.setColor(new Color(43, 87, 154));
        g.fillRect(0, 0, WIDTH, 30);
        g.setColor(Color.WHITE);
        g.drawString(String.valueOf(documentType).toUpperCase(), 8, 20);
        g.setColor(Color.BLACK);
        g.drawString(source.getName(), 8, 50);
        g.drawString((source.length() + 1023) / 1024 + " KB", 8, 68);
        g.setColor(Color.LIGHT_GRAY);
        for (int y = 90; y < HEIGHT - 10; y += 12) {
            g.drawLine(8, y, WIDTH - 8, y);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static boolean isZip(byte[] head) {
        return head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4;
    }

    private static boolean isOle2(byte[] head) {
        return (head[0] & 0xff) == 0xD0 && (head[1] & 0xff) == 0xCF && head[2] == 0x11 && (head[3] & 0xff) == 0xE0;
    }
}
