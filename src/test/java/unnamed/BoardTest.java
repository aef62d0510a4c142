/*
 * Tests Board's narrowing of tricks piece by piece. choose() picks a set of candidate tricks, but
 * only once enableAll() has run. getMarks() flags the pieces that can come next.
 * countMatches(piece) keeps the candidates that continue with that piece and returns how many are
 * left. getCurrentTrack() returns the trick that is left when only one remains.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BoardTest {

    /**
     * Four false marks: what getMarks returns when no candidate is left.
     */
    private static final boolean[] NONE = new boolean[4];

    @Test
    public void nothingIsChosenBeforeAllTricksAreEnabled() throws Exception {
        Board board = new Board();
        board.choose(true);
        assertArrayEquals(NONE, board.getMarks());
        assertEquals(0, board.countMatches(0));
    }

    @Test
    public void piecesNarrowTheTricksOfOneFacingDownToOne() throws Exception {
        Board board = new Board();
        board.enableAll();
        board.choose(true);
        // The flipped tricks begin with pieces 1, 3, 0, 2, 2 and 0.
        assertArrayEquals(new boolean[] {true, true, true, true}, board.getMarks());
        // Piece 0 leaves rows 4 (0 then 1) and 11 (0 then 2).
        assertEquals(2, board.countMatches(0));
        // Rows 4 and 11 continue with pieces 1 and 2, so only those two marks stay set.
        assertArrayEquals(new boolean[] {false, true, true, false}, board.getMarks());
        // Piece 2 leaves only row 11, which becomes the current track.
        assertEquals(1, board.countMatches(2));
        assertEquals(39, board.getCurrentTrack().data[5]);
    }

    @Test
    public void aOnePieceTrickIsFoundAtOnceAndAPieceNoTrickTakesDropsAll() throws Exception {
        Board board = new Board();
        board.enableAll();
        board.choose(false);
        assertEquals(1, board.countMatches(1));
        assertEquals(18, board.getCurrentTrack().data[5]);

        // A fresh choose restarts the candidates; piece -1 fits none, so all are dropped.
        board.choose(false);
        assertEquals(0, board.countMatches(-1));
        assertArrayEquals(NONE, board.getMarks());
    }
}
