/*
 * Wraps one trackData row: lanes come from columns 1 and 2, the step count from column 6 without
 * its sign. activate creates the sprite and release drops it; attachTo, reset, advance and hide
 * need it to exist.
 */
package unnamed;

public class Track {
    public int[] data;
    public Sprite sprite;
    public int length;
    public boolean flipped;
    private int index;
    public boolean selected;
    public int[] lanes;

    public Track(int[] trackDefinition) {
        data = trackDefinition;

        length = trackDefinition[6];
        if (length < 0) {
            length = -length; //negative means it's symbolic
        }

        flipped = (trackDefinition[3] != 0);
        selected = false;
        if (trackDefinition[2] == -1) {
            lanes = new int[]{trackDefinition[1]};
        } else {
            lanes = new int[]{trackDefinition[1], trackDefinition[2]};
        }
    }

    public void activate() {
        if (sprite != null) {
            return;
        }
        sprite = Flowboarding.createSprite(data[0], length);
    }

    public void release() {
        sprite = null;
    }

    public void attachTo(SpriteList layer) {
        layer.add(sprite);
        reset();
    }

    private void showFrame(int i) {
        if (data[6] < 0) { //it's symbolic
            sprite.setFrame(i);
        } else {
            // The table is 1-based: in row 5, step 9 reads data[16], which is 3, and shows frame
            // 2.
            sprite.setFrame(data[7 + i] - 1);
        }
    }

    public void reset() {
        index = 0;
        showFrame(index);
    }

    public boolean advance() {

        index++;
        if (index < length) {
            showFrame(index);
            return true;
        } else {
            // Holding index at length keeps later calls returning false; with length 5, the fifth
            // call after reset is the first to return false.
            index = length;
            return false;
        }
    }

    public void hide() {
        sprite.setVisible(false);
    }

    public boolean stepOut(SpriteList layer) {
        if (sprite == null || layer == null) {
            return false;
        }
        boolean hidden = !sprite.isVisible();
        layer.remove(sprite);
        release();
        return hidden;
    }
}
