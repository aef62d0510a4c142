/*
 * Draws one frame of an image whose frames are stacked vertically, each the image height divided
 * by the frame count tall.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    public Image image;
    public int frameWidth;
    public int frameHeight;
    public int frame;
    public int frameCount;
    public boolean visible;
    public boolean culled;
    public int x;
    public int y;

    public Sprite(Image img, int frames) {
        frameCount = frames;
        frameHeight = img.getHeight() / frameCount;
        frameWidth = img.getWidth();
        image = img;
    }

    public int getFrame() {
        return frame;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setFrame(int f) {
        // Wraps the index: 7 with 5 frames shows frame 2; a negative f stays negative, as Java's %
        // keeps the sign.
        frame = f % frameCount;
    }

    public void setPosition(int nx, int ny) {
        x = nx;
        y = ny;
        //culling is computed but then disabled.
        if (y > 208 || (y + frameHeight) < 0) {
            culled = true;
        } else {
            culled = false;
        }
        culled = false;
    }

    public void setVisible(boolean visibility) {
        visible = visibility;
    }

    public boolean isVisible() {
        return visible;
    }

    public void paint(Graphics g) {
        if (visible && !culled) {
            g.setClip(x, y,
                    frameWidth, frameHeight);

            // Shifting the image up by frame * frameHeight puts the wanted frame inside the clip:
            // with 20-pixel frames, frame 2 is drawn at y - 40. The clip is then reset to the full
            // 176 x 208 screen.
            g.drawImage(image, x,
                    y - frame * frameHeight, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, 176, 208);
        }
    }
}
