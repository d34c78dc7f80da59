package mobi.cylerix.commonjava.graphics;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Color extends AndroidColor {

	/**
	 * Mimic color sum. Alpha of color1 is kept. 
	 * 
	 * @param color1	First color to add. Alpha of this is maintained.
	 * @param color2	Second color.
	 * @return	Color sum.
	 */
	public static int add(int color1, int color2) {
		// Alpha is taken only from color1.
		int r = Math.min(255, Color.red(color1) + Color.red(color2));
		int g = Math.min(255, Color.green(color1) + Color.green(color2));
		int b = Math.min(255, Color.blue(color1) + Color.blue(color2));
		return Color.argb(Color.alpha(color1), r, g, b);
	}

	public static int invert(int color) {
		int otherColor = 0xFFFFFF;
		// rgb sets full alpha, but each channel of 0xFFFFFF is 255, so no borrow crosses channels.
		// 0xFF102030 gives channels 0xEF, 0xDF, 0xCF; the high byte is dropped by red/green/blue.
		int result = otherColor - rgb(red(color), green(color), blue(color));
		return Color.argb(Color.alpha(color), red(result), green(result), blue(result));
	}

	public static List<Integer> invert(List<Integer> colorList) {
		List<Integer> invertedList = new ArrayList<Integer>();
		for (int i = 0; i < colorList.size(); i++) {
			invertedList.add(invert(colorList.get(i)));
		}
		return invertedList;
	}

	public static int[] invert(int[] colorList) {
		int[] invertedList = new int[colorList.length];
		for (int i = 0; i < colorList.length; i++) {
			invertedList[i] = invert(colorList[i]);
		}
		return invertedList;
	}

	public static int multiply(int color1, int color2) {
		// Channels scale as fractions of 255: 128 and 255 give 128, 128 and 128 give 64. Results
		// stay in 0..255.
		int r = Color.red(color1) * Color.red(color2) / 255;
		int g = Color.green(color1)	* Color.green(color2) / 255;
		int b = Color.blue(color1) * Color.blue(color2) / 255;
		return Color.argb(Color.alpha(color1), r, g, b);
	}

	/**
	 * Try to parse a color string.
	 * 
	 * @param colorString 	Color string
	 * @param defaultColor	The default color which will be returned in case of error
	 * 
	 * @return Parsed color or default color
	 */
	public static int parseColorOrDefault(String colorString, int defaultColor) {
		// Any Throwable from parseColor yields defaultColor, including errors that are not parse
		// errors.
		try {
			return Color.parseColor(colorString);
		} catch (Throwable e) {
			return defaultColor;
		}
	}

	public static int random() {
		Random random = new Random();
		return rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
	}
}
