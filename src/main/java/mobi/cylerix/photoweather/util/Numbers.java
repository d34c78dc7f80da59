/*
 * Converts between strings and boxed numbers and returns null instead of throwing: empty input
 * gives null, and text the parser rejects is passed to Console.exception and also yields null.
 */
package mobi.cylerix.photoweather.util;

public class Numbers {

    public static Float toFloat(String string) {

        if (mobi.cylerix.cameraGL.tools.Text.isEmpty(string)) {
            return null;
        } else {
            try {
                return Float.valueOf(string);
            } catch (NumberFormatException e) {
                Console.exception(Numbers.class, e);
            }
        }

        return null;
    }

    public static Integer toInteger(String string) {

        if (Text.isEmpty(string)) {
            return null;
        } else {
            try {
                // Integer.parseInt accepts only whole decimal text, so "1.5" comes back as null.
                return Integer.parseInt(string);
            } catch (NumberFormatException e) {
                Console.exception(Text.class, e);
            }
        }

        return null;
    }

    public static String toString(Integer number, String defaultString) {

        // A null number gives the caller's defaultString, so each caller chooses its own fallback
        // text.
        if (number == null) {
            return defaultString;
        }

        String output = String.valueOf(number);

        if (Text.isEmpty(output)) {
            return defaultString;
        }

        return output;
    }
}
