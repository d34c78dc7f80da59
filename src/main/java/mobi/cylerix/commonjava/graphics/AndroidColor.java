package mobi.cylerix.commonjava.graphics;

/** The channel helpers of Android's Color for a packed ARGB int (alpha in the high byte). */
public class AndroidColor {
	public static int alpha(int color) {
		return color >>> 24;
	}

	public static int red(int color) {
		return (color >> 16) & 0xFF;
	}

	public static int green(int color) {
		return (color >> 8) & 0xFF;
	}

	public static int blue(int color) {
		return color & 0xFF;
	}

	public static int rgb(int red, int green, int blue) {
		return argb(0xFF, red, green, blue);
	}

	public static int argb(int alpha, int red, int green, int blue) {
		return (alpha << 24) | (red << 16) | (green << 8) | blue;
	}

	/** "#RRGGBB" or "#AARRGGBB". */
	public static int parseColor(String colorString) {
		long color = Long.parseLong(colorString.substring(1), 16);
		if (colorString.length() == 7) {
			color |= 0xFF000000L;
		} else if (colorString.length() != 9) {
			throw new IllegalArgumentException("Unknown color");
		}
		return (int) color;
	}
}
