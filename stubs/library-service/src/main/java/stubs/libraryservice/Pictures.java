/*
 * Stand-in pictures of the replacement library service: book covers (F6), library photos (H3) and
 * library map images (H1/H2), drawn with javax.imageio from the data instead of being fetched.
 */
package stubs.libraryservice;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

class Pictures {
    /** A cover: a coloured board (colour from the bib id) with title and author lines. */
    static byte[] cover(BibRecord record, boolean large) {
        int w = large ? 120 : 60;
        int h = large ? 180 : 90;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = start(image, new Color(Color.HSBtoRGB((Math.abs(record.bibId.hashCode()) % 360) / 360f, 0.45f, 0.75f)));
        g.setColor(Color.WHITE);
        g.fillRect(w / 10, h / 8, w - w / 5, h / 3);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, large ? 12 : 7));
        g.drawString(ascii(plain(record.title, record.isbn), large ? 14 : 12), w / 10 + 2, h / 8 + (large ? 16 : 9));
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, large ? 10 : 6));
        g.drawString(ascii(plain(record.author, record.bibId), large ? 16 : 12), w / 10 + 2, h / 8 + (large ? 32 : 18));
        g.dispose();
        return encode(image, "png");
    }

    /** A library photo: a building outline with the library's English name; size L, M or H. */
    static byte[] photo(String code, String name, String size) {
        int w = size.equals("L") ? 160 : size.equals("M") ? 320 : 640;
        int h = w * 3 / 4;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = start(image, new Color(170, 205, 235));
        g.setColor(new Color(120, 120, 130));
        g.fillRect(w / 6, h / 4, w * 2 / 3, h * 3 / 5);
        g.setColor(new Color(250, 240, 200));
        for (int x = w / 6 + w / 24; x < w * 5 / 6 - w / 24; x += w / 8) {
            for (int y = h / 4 + h / 20; y < h * 17 / 20 - h / 10; y += h / 7) {
                g.fillRect(x, y, w / 16, h / 14);
            }
        }
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(9, w / 28)));
        g.drawString(ascii(name, 40) + " (" + code + ")", w / 20, h / 6);
        g.dispose();
        return encode(image, "jpg");
    }

    /** A map placeholder: street grid, a marker at the centre and the library name with the language. */
    static byte[] map(String code, String name, String lang) {
        int w = 320;
        int h = 240;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = start(image, new Color(236, 232, 220));
        g.setColor(Color.WHITE);
        for (int x = 20; x < w; x += 60) {
            g.fillRect(x, 0, 12, h);
        }
        for (int y = 30; y < h; y += 50) {
            g.fillRect(0, y, w, 10);
        }
        g.setColor(new Color(200, 40, 40));
        g.fillOval(w / 2 - 10, h / 2 - 10, 20, 20);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 11));
        g.drawString(ascii(name, 40) + " (" + code + ") " + lang, 10, h - 12);
        g.dispose();
        return encode(image, "jpg");
    }

    private static Graphics2D start(BufferedImage image, Color background) {
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(background);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        return g;
    }

    /** The text, or the fallback when the text has letters a default font may lack. */
    private static String plain(String text, String fallback) {
        return text.matches("[\\x20-\\x7e]*") ? text : fallback;
    }

    /** Text drawable with any font: non-ASCII letters become '?', cut to max characters. */
    private static String ascii(String text, int max) {
        String plain = text.replaceAll("[^\\x20-\\x7e]", "?");
        return plain.length() > max ? plain.substring(0, max - 1) + "." : plain;
    }

    private static byte[] encode(BufferedImage image, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
