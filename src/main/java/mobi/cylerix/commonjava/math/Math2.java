package mobi.cylerix.commonjava.math;

public class Math2 {

	/**
	 * Assumes min <= max. A NaN val fails both comparisons and is returned unchanged.
	 */
	public static float clamp(float val, float min, float max) {
		if (val < min)
			return min;
		else if (val > max)
			return max;
		else
			return val;
	}

	public static double clamp(double val, double min, double max) {
		if (val < min)
			return min;
		else if (val > max)
			return max;
		else
			return val;
	}

	public static short clamp(short val, short min, short max) {
		if (val < min)
			return min;
		else if (val > max)
			return max;
		else
			return val;
	}

	public static int clamp(int val, int min, int max) {
		if (val < min)
			return min;
		else if (val > max)
			return max;
		else
			return val;
	}

	public static long clamp(long val, long min, long max) {
		if (val < min)
			return min;
		else if (val > max)
			return max;
		else
			return val;
	}
	
	/**
	 * offset is how far val lay outside the range, keeping its sign, and is 0 when val was inside.
	 */
	public static class ClampF{
		public float value = 0f, offset = 0f; 
	}
	
	/**
	 * Helper to get the very basic offset out of clamp function 
	 * 
	 * @param val
	 * @param min
	 * @param max
	 * @return
	 */
	public static ClampF clampF(float val, float min, float max) {
		ClampF clamped = new ClampF();
		// Range 0..10: val 12 gives value 10 and offset 2, and val -3 gives value 0 and offset -3.
		if (val < min){
			clamped.value = min;
			clamped.offset = val - min;
		}else if (val > max){
			clamped.value = max;
			clamped.offset = val - max;
		}else {
			clamped.value = val;
		}
		return clamped;
	}

	/**
	 * The difference of the two numbers without sign.
	 * 
	 * @param val1
	 * @param val2
	 * @return
	 */
	public static float diff(float val1, float val2) {
		return Math.max(val1, val2) - Math.min(val1, val2);
	}
	
	/**
	 * Exclusive bounds, so point == min or point == max is false.
	 */
	public static boolean isBetween(float point, float min, float max) {
		if (min < point && point < max)
			return true;
		else
			return false;
	}
	
	/**
	 * Inclusive on both ends.
	 */
	public static boolean isClose(float point, float reference, float tolerance){
		if((reference - tolerance <= point) && (point <=  reference + tolerance)) 
			return true;
		else return false;
	}

	public static double parseDoubleOrDefault(String value, double defaultValue) {
		double output;
		// Any failure, including a null string, prints the stack trace and yields defaultValue.
		try {
			output = Double.parseDouble(value);
		} catch (Throwable e) {
			e.printStackTrace();
			output = defaultValue;
		}
		return output;
	}

	public static int parseIntOrDefault(String value, int defaultValue) {
		int output;
		try {
			output = Integer.parseInt(value);
		} catch (Throwable e) {
			e.printStackTrace();
			output = defaultValue;
		}
		return output;
	}
	
	/**
	 * Needs at least two elements, both positive. A zero side never changes the other, so the loop
	 * would not end.
	 */
	public static int[] resolutionToRatio(int[] resolution) {
		int width = resolution[0];
		int height = resolution[1];
		
		// Greatest common divisor by subtraction
		while (width != height) {
			if (width > height) {
				width -= height;
			} else {
				height -= width;
			}
		}
		
		return new int[] {
				resolution[0] / width,
				resolution[1] / width};
	}

	/**
	 * Round a number to nearest multiples of a number without any exceptions. 
	 * 
	 * @param value
	 * @param multiple
	 * @return
	 */
	public static float roundToNearestMultiple(float value, float multiple) {
		// Math.round takes the float overload and returns an int. For 89.8 and 0.5, 179.6 rounds
		// to 180, giving 90.0.
		return multiple * (float)Math.round(value/multiple);
	}
	
	/**
	 * Round a number to nearest multiples of a number.<br />
	 * An exception value needs to be present. <br />
	 * >>> roundToNearestMultiple(89.8f, 0.5f, 0.3f) -> 90.0f <br />
	 * >>> roundToNearestMultiple(89.8f, 0.5f, 0.1f) -> 89.8f
	 * 
	 * @param value
	 * @param multiple
	 * @param error If rounded value is less than this distance from original value, return rounded. Otherwise return original.
	 * @return
	 */
	public static float roundToNearestMultiple(float value, float multiple, float error){
		float rounded = multiple * (float)Math.round(value/multiple);
		// Strictly less: a difference exactly equal to error returns the original value.
		if(Math.abs(rounded - value) < error){
			return rounded;
		}else{
			return value;
		}
	}
}
