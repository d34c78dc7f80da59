/*
 * Null-safe string helpers for file paths, each returning "" when the input is null or empty or
 * lacks the separator.
 */
package mobi.cylerix.cameraGL.tools;

public class Text {

    public static String getExtensionWithoutName(final String text) {
        // Example: "dir/clip.mp4" gives "mp4"; the last dot anywhere counts, so "a.b/c" gives
        // "b/c".
        return isEmpty(text) || !text.contains(".") ? "" : text.substring(text.lastIndexOf(".") + 1);
    }

    public static String getFileAndExtensionFromPath(final String text) {
        return isEmpty(text) || !text.contains("/") ? "" : text.substring(text.lastIndexOf("/") + 1);
    }

    public static String getFileWithoutExtension(final String text) {
        // Keeps the directory: "dir/clip.mp4" gives "dir/clip".
        return isEmpty(text) || !text.contains(".") ? "" : text.substring(0, text.lastIndexOf("."));
    }

    public static String getPathOnly(final String text) {
        // Keeps the trailing slash: "dir/clip.mp4" gives "dir/".
        return isEmpty(text) || !text.contains("/") ? "" : text.substring(0, text.lastIndexOf("/") + 1);
    }

    public static boolean isEmpty(final String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(final String text) {
        return !isEmpty(text);
    }

}
