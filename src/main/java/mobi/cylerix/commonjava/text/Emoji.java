package mobi.cylerix.commonjava.text;

/**
 * Emoji text from Unicode code points.
 */
public class Emoji {

    /** The emoji for one code point, e.g. 0x1F615, as a string (a surrogate pair above 0xFFFF). */
    public static String createFromUnicode(int codePoint) {
        return new String(Character.toChars(codePoint));
    }
}
