/*
 * Converts speeds in kilometers per hour to other units. Each enum constant wraps a stateless
 * Function, and convert applies that function to its input. Three of the converters multiply by a
 * fixed factor. The Beaufort converter maps the speed onto whole numbers from 0 to 12.
 */
package mobi.cylerix.commonjava.math;

import mobi.cylerix.commonjava.base.Function;

public enum UnitConverter {
	
	KILOMETERS_PER_HOUR_TO_MILES_PER_HOUR (new KilometersPerHourToMilesPerHour()),
	KILOMETERS_PER_HOUR_TO_KNOT (new KilometersPerHourToKnot()),
	KILOMETERS_PER_HOUR_TO_METERS_PER_SECOND (new KilometersPerHourToMetersPerSecond()),
	KILOMETERS_PER_HOUR_TO_BEAUFORT (new KilometersPerHourToBeaufort());
	
	final Function<Double, Double> converter;
	
	private UnitConverter(Function<Double, Double> converter) {
		this.converter = converter;
	}
	
	/**
	 * The input is unboxed inside each function, so a null input throws NullPointerException. The
	 * Double result is unboxed to double on return.
	 */
	public double convert(Double number) {
		return converter.apply(number);
	}
	
	private static class KilometersPerHourToBeaufort implements Function<Double, Double> {

		@Override
		public Double apply(Double input) {
			double unit;
			// Each band includes its lower bound and excludes its upper one, so 20.0 gives 4 and
			// 19.9 gives 3. Negative speeds give 0, and 118 or more gives 12. NaN fails every
			// comparison, so it also falls through to 12.
			if(input < 1.0){
				unit = 0.0;
			}else if(1.0 <= input && input < 6.0){
				unit = 1.0;
			}else if(6.0 <= input && input < 12.0){
				unit = 2.0;
			}else if(12.0 <= input && input < 20.0){
				unit = 3.0;
			}else if(20.0 <= input && input < 29.0){
				unit = 4.0;
			}else if(29.0 <= input && input < 39.0){
				unit = 5.0;
			}else if(39.0 <= input && input < 50.0){
				unit = 6.0;
			}else if(50.0 <= input && input < 62.0){
				unit = 7.0;
			}else if(62.0 <= input && input < 75.0){
				unit = 8.0;
			}else if(75.0 <= input && input < 89.0){
				unit = 9.0;
			}else if(89.0 <= input && input < 103.0){
				unit = 10.0;
			}else if(103.0 <= input && input < 118.0){
				unit = 11.0;
			}else {
				unit = 12.0;
			}
			
			return unit;
		}
		
	}

	private static class KilometersPerHourToKnot implements Function<Double, Double> {
		
		@Override
		public Double apply(Double input) {
			// Example: 100 km/h gives 53.9957 knots.
			return input * 0.539957;
		}
		
	}

	private static class KilometersPerHourToMetersPerSecond implements Function<Double, Double> {
		
		@Override
		public Double apply(Double input) {
			return input * 0.277778;
		}
		
	}
	private static class KilometersPerHourToMilesPerHour implements Function<Double, Double> {
		
		@Override
		public Double apply(Double input) {
			return input * 0.621371;
		}
		
	}

}
