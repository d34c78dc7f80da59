/*
 * Static helpers that parse strings into int, Integer and Float, round floats through BigDecimal,
 * and format numbers as strings with a fixed count of decimals and a dot as separator. Parse and
 * format exceptions go to Console.exception and become a fallback value (0, null or an empty
 * string) instead of being thrown, so callers must check for those values.
 */
package mobi.cylerix.cameraGL.tools;

import java.math.BigDecimal;

public class Numbers {
    public static boolean isEven(int number) {// Whether the number is even or odd
        // The remainder of a negative odd number is -1, so -3 gives false and -4 gives true.
        return number % 2 == 0;
    }
    /**
     * round checks this before and after rounding.
     */
    private static boolean isFloatWrong(Float number) {
        if (number == null)
            return true;
        if (number.isNaN() || number.isInfinite())
            return true;

        return false;
    }
    /**
     * Float.toString gives BigDecimal the shortest decimal form of the float, so 0.1f becomes 0.1
     * and not its long binary expansion; exponent forms like 1.0E10 are accepted too. Unusable
     * input or output yields 0, which is also a real result.
     */
    private static float round(Float number, int decimalPlaces, int roundingMode) {
        if (isFloatWrong(number))
            return 0;

        String float_string = Float.toString(number);
        if (Text.isEmpty(float_string))
            return 0;

        BigDecimal big_decimal = new BigDecimal(float_string);
        big_decimal = big_decimal.setScale(decimalPlaces, roundingMode);
        float rounded_float = big_decimal.floatValue();
        if (isFloatWrong(rounded_float))
            return 0;

        return rounded_float;
    }
    public static float roundByCutting(Float number, int decimalPlaces) {// round down to following decimal places
        // ROUND_DOWN cuts toward zero: 2.679 with two places gives 2.67, and -2.679 gives -2.67.
        return round(number, decimalPlaces, BigDecimal.ROUND_DOWN);
    }
    public static String roundToOnePlace(float number) {// number formatted to format with one place
        String number_format = "";
        try {
            // String.format uses the default locale, which may write a decimal comma; the replace
            // turns it into a dot, so 3.14159 becomes 3,1 and then 3.1.
            number_format = String.format("%.1f", number);
            number_format = number_format.replace(",", ".");
        } catch (Exception e) {
            Console.exception(Numbers.class, e);
        }
        return number_format;
    }
    public static String roundToThreePlaces(float number) {// number formatted to format with three places
        String number_format = "";
        try {
            number_format = String.format("%.3f", number);
            number_format = number_format.replace(",", ".");
        } catch (Exception e) {
            Console.exception(Numbers.class, e);
        }
        return number_format;
    }
    public static String roundToTwoPlaces(float number) {// number formatted to format with two places
        String number_format = "";
        try {
            number_format = String.format("%.2f", number);
            number_format = number_format.replace(",", ".");
        } catch (Exception e) {
            Console.exception(Numbers.class, e);
        }
        return number_format;
    }
    public static float roundUp(Float number, int decimalPlaces) {// round up to following decimal place
        // ROUND_UP moves away from zero whenever a digit is dropped: 2.671 with two places gives
        // 2.68, and -2.671 gives -2.68.
        return round(number, decimalPlaces, BigDecimal.ROUND_UP);
    }
    public static Float toFloat(String number) {// String to float
        if (Text.isEmpty(number))
            return null;

        try {
            // Float.valueOf also accepts surrounding whitespace and the strings NaN and Infinity,
            // which come back as those values.
            return Float.valueOf(number);
        } catch (NumberFormatException e) {
            Console.exception(Numbers.class, e);
            return null;
        }
    }
    public static int toInt(String number) {// String to int
        if (Text.isEmpty(number))
            return 0;

        try {
            // Non-digits such as 1.5 and out-of-range values such as 3000000000 throw here and
            // yield 0, the same as a parsed "0".
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            Console.exception(Numbers.class, e);
            return 0;
        }
    }
    public static Integer toInteger(String number) {// String to Integer
        if (Text.isEmpty(number))
            return null;

        try {
            // Same parsing as toInt, but null marks failure, so it can be told apart from a parsed
            // 0.
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            Console.exception(Numbers.class, e);
            return null;
        }
    }
    public static int toNoPlaces(double number) {// number formatted to format with no places to int
        // Rounds half away from zero via %.0f and then parses, so 2.5 gives "3" and then 3. A
        // value beyond the int range, such as 3e9, gives digits that parseInt rejects, so the
        // result is 0.
        return toInt(toNoPlacesString(number));
    }
    public static String toNoPlacesString(double number) {// number formatted to format with no places
        String number_format = "";
        try {
            number_format = String.format("%.0f", number);
            number_format = number_format.replace(",", ".");
        } catch (Exception e) {
            Console.exception(Numbers.class, e);
        }
        return number_format;
    }
}
