/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: pixel drawing beside
 * the MIDP Graphics. DirectUtils hands out the working implementation.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {

    /**
     * Draws a width x height block of 16-bit pixels; format 4444 is ARGB with 4 bits each.
     * Manipulation 0 draws the block as it is, 8192 mirrors it left to right.
     */
    void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
                    int x, int y, int width, int height, int manipulation, int format);
}
