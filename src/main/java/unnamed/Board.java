/*
 * Holds the thirteen tracks built from trackData and narrows them as the player picks one column
 * per turn. choose marks candidates, getMarks reports which of the four columns they use on the
 * current turn, and countMatches drops the ones that miss the picked column and advances the turn.
 * selectTrack or getCurrentTrack then creates the chosen track's sprite.
 */
package unnamed;

public class Board {

    public Track[] tracks;
    public Sprite flippedPlayer;
    public Sprite player;
    private int turn;
    private int limit;
    private int currentTrack;
    public boolean[] marks;

    /**
     * Each row: image id, first lane, second lane or -1, flipped flag, bonus score, name text id,
     * then frame count (negative = in-order frames) and an optional 1-based frame table.
     */
    private int[][] trackData = {
            {7, 1, -1, 1, 10, 32, -5},
            {8, 3, -1, 1, 10, 16, -7},
            {11, 1, -1, 0, 10, 18, -4},
            {12, 3, -1, 0, 10, 34, -7},
            {15, 0, 1, 1, 40, 31, -8},
            {21, 0, 3, 0, 40, 17, 10, 1, 2, 3, 4, 5, 6, 7, 8, 9, 3, 10},
            {16, 2, 3, 1, 40, 13, 9, 1, 2, 3, 4, 5, 6, 7, 8, 3, 4, 5, 9},
            {20, 0, 1, 0, 40, 9, -7},
            {22, 2, 1, 0, 40, 33, 10, 1, 2, 3, 4, 5, 6, 7, 8, 3, 9, 10},
            {18, 2, 0, 1, 60, 6, -6},
            {23, 2, 0, 0, 60, 12, 9, 1, 2, 3, 4, 5, 6, 7, 8, 3, 4, 5, 6, 9},
            {19, 0, 2, 1, 60, 39, -5},
            {24, 0, 2, 0, 60, 5, -9}
    };

    public Board() throws Exception {
        marks = new boolean[4];

        tracks = new Track[13];
        for (int i = 0; i < trackData.length; i++) {
            tracks[i] = new Track(trackData[i]);
        }
        flippedPlayer = Flowboarding.createSprite(6, 5);
        player = Flowboarding.createSprite(10, 5);
    }

    /**
     * Candidates must have an index below limit, which starts at 0, so choose selects nothing
     * until this is called.
     */
    public void enableAll() {
        this.limit = 13;
    }

    /**
     * clearAll runs first so selections and sprites from an earlier round are dropped before the
     * new candidates are marked.
     */
    public void choose(boolean flippedTracks) {
        clearAll();
        for (int i = 0; i < 13; i++) {
            if (tracks[i].flipped == flippedTracks) {
                if (i < limit) {
                    tracks[i].selected = true;
                }
            }
        }
        turn = 0;
    }

    /**
     * The same marks array is refilled on each call, so a caller holding it sees it change; a
     * track with no lane for this turn adds no mark.
     */
    public boolean[] getMarks() {
        marks[0] = marks[1] = marks[2] = marks[3] = false;
        for (int i = 0; i < 13; i++) {
            Track track = tracks[i];
            if (track.selected) {
                if (turn < track.lanes.length) {
                    this.marks[track.lanes[turn]] = true;
                }
            }
        }
        return marks ;
    }

    /**
     * Example after choose(false) with all enabled: turn 0, column 0 keeps tracks 5, 7 and 12 and
     * returns 3. A single survivor with a lane left for the next turn returns 2, so 1 means
     * exactly one track remains, named by currentTrack, with its lanes used up.
     */
    public int countMatches(int column) {
        int count = 0;
        for (int i = 0; i < 13; i++) {
            Track track = tracks[i];
            if (track.selected) {
                if (track.lanes.length <= turn || track.lanes[turn] != column) {
                    track.selected = false;
                } else {
                    count++;
                    currentTrack = i;
                }
            }
        }
        turn++;
        if (count == 1 && tracks[currentTrack].lanes.length > turn) {
            return 2;
        } else {
            return count;
        }
    }

    public int getNameId(int track) {
        return tracks[track].data[5];
    }

    public Track selectTrack(int i) {
        currentTrack = i;
        return getCurrentTrack();
    }

    public Track getCurrentTrack() {
        Track t = tracks[currentTrack];
        t.activate();
        return t;
    }

    public void clearAll() {
        for (int i = 0; i < 13; i++) {
            tracks[i].selected = false;
            tracks[i].release();
        }
    }
}
