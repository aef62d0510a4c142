/*
 * Sets langData to language bodies built here and checks getText on each. Encoding 0 reads one
 * byte per character, 1 reads UTF-16 little-endian and 2 reads UTF-8. Each turns \r into \n. An
 * unknown encoding, or UTF-8 that breaks off, gives null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TextTest {

    /** A language body as loadLanguage() keeps it: encoding byte, offset table, then the texts. */
    private static byte[] language(int encoding, byte[]... texts) {
        // The header holds the encoding byte, two bytes left at zero, and one 16-bit offset per
        // text plus an end offset. With two texts it is 1 + 2 * 4 = 9 bytes.
        int size = 1 + 2 * (texts.length + 2);
        for (byte[] text : texts) {
            size += text.length;
        }
        byte[] body = new byte[size];
        body[0] = (byte) encoding;
        int offset = 1 + 2 * (texts.length + 2);
        // The last pass, with n equal to texts.length, writes only the end offset of the last
        // text.
        for (int n = 0; n <= texts.length; n++) {
            // Offsets are stored low byte first.
            body[3 + 2 * n] = (byte) offset;
            body[4 + 2 * n] = (byte) (offset >> 8);
            if (n < texts.length) {
                System.arraycopy(texts[n], 0, body, offset, texts[n].length);
                offset += texts[n].length;
            }
        }
        return body;
    }

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    @Test
    public void eachEncodingReadsItsTextAndTurnsReturnsIntoNewlines() {
        // The offsets are 9, 11 and 14, and the body is 14 bytes long.
        Flowboarding.langData = language(0, bytes('N', 'o'), bytes('a', '\r', 'b'));
        assertEquals("No", Flowboarding.getText(0));
        assertEquals("a\nb", Flowboarding.getText(1));

        // UTF-16 little-endian: "Ça\r".
        Flowboarding.langData = language(1, bytes('x', 0), bytes(0xC7, 0, 'a', 0, '\r', 0));
        assertEquals("Ça\n", Flowboarding.getText(1));

        // UTF-8: "Ça\r".
        Flowboarding.langData = language(2, bytes('x'), bytes(0xC3, 0x87, 'a', '\r'));
        assertEquals("Ça\n", Flowboarding.getText(1));
    }

    @Test
    public void anUnknownEncodingOrBadUtf8GivesNull() {
        Flowboarding.langData = language(3, bytes('N', 'o'));
        assertNull(Flowboarding.getText(0));

        Flowboarding.langData = language(2, bytes(0xC3));
        // 0xC3 starts a two-byte sequence, but no second byte follows.
        assertNull(Flowboarding.getText(0));
    }
}
