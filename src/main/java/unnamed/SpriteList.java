/*
 * Keeps sprites in slots where null marks a free one, and paints them in slot order, so later
 * slots draw over earlier ones.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SpriteList {

    private Sprite[] sprites;

    public SpriteList() {
        this(8);
    }

    public SpriteList(int maxSprites) {
        sprites = new Sprite[maxSprites];
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = null;
        }
    }

    public void add(Sprite toAdd) {
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i] == null) {
                sprites[i] = toAdd;
                return;
            }
        }

        // A full list doubles and retries; once its length is over 255 the sprite is dropped
        // without notice. From 8 slots it grows to 16, 32, 64, 128 and 256, then stops.
        if (sprites.length > 255) {
            return;
        }
        Sprite[] buffer = new Sprite[sprites.length * 2];

        int i = 0;
        for (; i < sprites.length; i++) {
            buffer[i] = sprites[i];
        }
        for (; i < buffer.length; i++) {
            buffer[i] = null;
        }
        sprites = buffer;

        add(toAdd);
    }

    /**
     * Matches by identity and clears every slot holding the sprite, so one added twice is removed
     * at once.
     */
    public void remove(Object toRemove) {
        for (int i = 0; i < sprites.length; i++) {
            if (toRemove == sprites[i]) {
                sprites[i] = null;
            }
        }
    }

    /**
     * Paints nothing unless both offsets are zero.
     */
    public void paintAtOrigin(Graphics g, int sx, int sy) {
        if ((sx == 0) && (sy == 0)) {
            paintAll(g);
        }
    }

    public void paintAll(Graphics g) {
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i] != null) {
                sprites[i].paint(g);
            }
        }
    }
}
