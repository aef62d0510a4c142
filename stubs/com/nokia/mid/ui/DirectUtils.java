/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves: it wraps a MIDP Graphics
 * in a DirectGraphics that draws through Graphics.drawRGB.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

    private static final int FLIP_HORIZONTAL = 8192;
    private static final int FORMAT_ARGB_4444 = 4444;

    public static DirectGraphics getDirectGraphics(final Graphics graphics) {
        return new DirectGraphics() {
            public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
                                   int x, int y, int width, int height, int manipulation, int format) {
                // Other formats, flips or rotations throw here; Nokia's DirectGraphics accepts
                // them.
                if (format != FORMAT_ARGB_4444 || (manipulation & ~FLIP_HORIZONTAL) != 0) {
                    throw new IllegalArgumentException("format " + format + ", manipulation " + manipulation);
                }
                int[] argb = new int[width * height];
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        int pixel = pixels[offset + row * scanlength + col];
                        int alpha = transparency ? (pixel >> 12) & 0xF : 0xF;
                        // Each 4-bit channel n becomes the 8-bit value n * 17 (0xF gives 0xFF).
                        int color = alpha * 17 << 24 | ((pixel >> 8) & 0xF) * 17 << 16
                                | ((pixel >> 4) & 0xF) * 17 << 8 | (pixel & 0xF) * 17;
                        int target = (manipulation & FLIP_HORIZONTAL) != 0 ? width - 1 - col : col;
                        argb[row * width + target] = color;
                    }
                }
                graphics.drawRGB(argb, 0, width, x, y, width, height, true);
            }
        };
    }
}
