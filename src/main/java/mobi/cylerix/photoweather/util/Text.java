package mobi.cylerix.photoweather.util;

import android.content.res.Resources;

public class Text {

    /**
     * Keeps the text up to and including the second dot-separated part, e.g. "1.2.3" becomes
     * "1.2". Input with no dot is returned as is.
     */
    public static String cutAfterSecondDot(String string) {

        if (isEmpty(string) || !string.contains(".")) {
            return string;
        }

        String result = "";

        int count = 0;

        for (String s : string.split("\\.")) {

            result += s;

            count++;

            // A dot is added only after the first part, so "1." gives "1." while "1.2.3" gives
            // "1.2".
            if (count == 1) {
                result += ".";
            }

            if (count == 2) {
                break;
            }

        }

        return result;
    }

    public static String fromNumber(Float number) {

        String result = String.valueOf(number);

        return number == null ? "0.0" : result;
    }

    /**
     * This method gets a substring after last "/" and returns that substring
     *
     * @param path with "/"
     * @return String type
     */
    public static String getFileNameFromPath(String path) {

        // Returns "" instead of the input when there is no slash, and "" for a trailing slash. For
        // example, "a/b/c.jpg" gives "c.jpg".
        if (isEmpty(path) || !path.contains("/")) {
            return "";
        }

        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * Returns "" when the id is not found, after logging.
     */
    public static String getFromResources(Resources resources, int id) {

        String result = "";

        try {
            result = resources.getText(id).toString();
        } catch (Resources.NotFoundException e) {
            Console.exception(Text.class, e);
        }

        return result;
    }

    /**
     * @param string
     * @return true either if string is null object or has length equals 0, and
     * false otherwise
     */
    public static boolean isEmpty(String string) {
        return string == null || string.isEmpty();
    }

    /**
     * @param string
     * @return true neither if string is null object nor has length equals 0,
     * and false otherwise
     */
    public static boolean isNotEmpty(String string) {
        return !isEmpty(string);
    }

}
