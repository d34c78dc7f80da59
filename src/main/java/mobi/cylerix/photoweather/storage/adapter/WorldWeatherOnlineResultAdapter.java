/*
 * Adapts one World Weather Online result into the app's WeatherData view for the moment a photo
 * was taken. Every read uses only the first day in the result's weather list. Per-hour values come
 * from getHourly, which picks the hourly sample whose hour is nearest the photo's hour. Day-level
 * values such as max, min, UV, sunrise and sunset are read straight from that first day. The
 * temperature unit is read from Settings on each call, and missing data gives "-" for text, 0 for
 * numbers, null for the icon and the current time for dates.
 */
package mobi.cylerix.photoweather.storage.adapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mobi.cylerix.appdal.model.world_weather_online.Hourly;
import mobi.cylerix.appdal.model.world_weather_online.Weather;
import mobi.cylerix.appdal.model.world_weather_online.WorldWeatherOnlineResult;
import mobi.cylerix.commonjava.math.Math2;
import mobi.cylerix.photoweather.data.repository.Settings;
import units.DegreeStyle;
import mobi.cylerix.photoweather.domain.model.TemperatureUnit;

public class WorldWeatherOnlineResultAdapter extends WeatherBaseAdapter implements WeatherData {

	/**
	 * May be null; every read goes through hasWeather or getHourly, which test it first.
	 */
	private final WorldWeatherOnlineResult apiModel;
	private final Settings settings;
	/**
	 * Only its hour of day, taken through a default Calendar, is used to choose the hourly sample.
	 */
	private final Date date;

	public WorldWeatherOnlineResultAdapter(WorldWeatherOnlineResult apiModel, Settings settings, Date date) {
		this.apiModel = apiModel;
		this.settings = settings;
		this.date = date;
	}

	/**
	 * Returns the haystack value with the smallest absolute distance to needle. On a tie the
	 * earlier value wins because the test is a strict less-than. Example: needle 14 over [0, 3, 6,
	 * 9, 12, 15, 18, 21] gives 15 (distance 1), not 12 (distance 2). An empty haystack returns
	 * needle itself.
	 */
	private int closest(int needle, List<Integer> haystack) {
		int diff = Integer.MAX_VALUE;
		int closest = needle;

		for (int sample : haystack) {
			int currdiff = sample - needle;

			if (Math.abs(currdiff) < diff) {
				diff = Math.abs(currdiff);
				closest = sample;
			}
		}

		return closest;
	}

	/**
	 * Recomputed on every call, with no caching. Returns null when there is no weather data or no
	 * hourly sample matches.
	 */
	private Hourly getHourly() {
		if (hasWeather()) {
			List<Hourly> hourlies = apiModel.getData().getWeather().get(0).getHourly();

			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// HOUR_OF_DAY is 0-23, the same scale as the hourly times after the division below.
			int photoHour = cal.get(Calendar.HOUR_OF_DAY);
			List<Integer> hours = new ArrayList<>(hourlies.size());

			// Hourly time comes as e.g. "900" or "1500"; dividing by 100 gives the hour
			for (int i = 0; i < hourlies.size(); i++) {
				// A time that fails to parse becomes 0 and so counts as hour 0.
				hours.add(Math2.parseIntOrDefault(hourlies.get(i).getTime(), 0) / 100);
			}

			int closestHour = closest(photoHour, hours);

			// indexOf maps the chosen hour back to the first sample with that hour. With an empty
			// hourly list, closest returns photoHour, indexOf gives -1, and the method returns
			// null.
			int index = hours.indexOf(closestHour);
			return index >= 0 ? hourlies.get(index) : null;
		}

		return null;
	}

	/**
	 * True only when the model and its weather list exist and the list is non-empty. Every get(0)
	 * on the day list sits behind this check.
	 */
	private boolean hasWeather() {
		return isWeatherNotNull() && apiModel.getData().getWeather().size() > 0;
	}

	private boolean isNotNull(Object object) {
		return object != null;
	}

	private boolean isWeatherNotNull() {
		return isNotNull(apiModel) && isNotNull(apiModel.getData().getWeather());
	}

	@Override
	public String getAltitude() {
		return "-";
	}

	/**
	 * Prefers the nearest hourly temperature. Without one it falls back to the integer mean of the
	 * day's max and min. Example: max "21" and min "14" give (21 + 14) / 2 = 17, since the
	 * fraction is truncated, followed by the unit suffix. A unit matching neither case leaves "-".
	 */
	@Override
	public String getCurrentTemperature(DegreeStyle degreeStyle) {
		String currentTemperature = "-";

		if (hasWeather()) {
			Weather weather = apiModel.getData().getWeather().get(0);

			switch (settings.getTemperatureUnit()) {
				case CELSIUS:
					Hourly hourly = getHourly();
					if (isNotNull(hourly)) {
						currentTemperature = Math2.parseIntOrDefault(hourly.getTempC(), 0)
								+ getTemperatureSuffix(degreeStyle, settings.getTemperatureUnit());
					} else {
						currentTemperature = (Math2.parseIntOrDefault(weather.getMaxtempC(), 0)
								+ Math2.parseIntOrDefault(weather.getMintempC(), 0)) / 2
								+ getTemperatureSuffix(degreeStyle, settings.getTemperatureUnit());
					}
					break;
				case FAHRENHEIT:
					Hourly hourly2 = getHourly();
					if (isNotNull(hourly2)) {
						currentTemperature = Math2.parseIntOrDefault(hourly2.getTempF(), 0)
								+ getTemperatureSuffix(degreeStyle, settings.getTemperatureUnit());
					} else {
						currentTemperature = (Math2.parseIntOrDefault(weather.getMaxtempF(), 0)
								+ Math2.parseIntOrDefault(weather.getMintempF(), 0)) / 2
								+ getTemperatureSuffix(degreeStyle, settings.getTemperatureUnit());
					}
					break;
			}
		}

		return currentTemperature;
	}

	/**
	 * Always uses the day mean and ignores the hourly data. The division is done on ints before
	 * widening, so 21 and 14 yield 17.0, not 17.5.
	 */
	@Override
	public double getCurrentTemperatureInCelsius() {
		if (hasWeather()) {
			Weather weather = apiModel.getData().getWeather().get(0);
			return (Math2.parseIntOrDefault(weather.getMaxtempC(), 0)
					+ Math2.parseIntOrDefault(weather.getMintempC(), 0)) / 2;
		}

		return 0;
	}

	@Override
	public double getCurrentTemperatureInFahrenheit() {
		if (hasWeather()) {
			Weather weather = apiModel.getData().getWeather().get(0);
			return (Math2.parseIntOrDefault(weather.getMaxtempF(), 0)
					+ Math2.parseIntOrDefault(weather.getMintempF(), 0)) / 2;
		}

		return 0;
	}

	/**
	 * Returns the first description entry of the nearest hour. getFctText returns the same text.
	 */
	@Override
	public String getCurrentWeather() {
		Hourly hourly = getHourly();
		String currentWeather = "-";

		if (isNotNull(hourly)) {
			currentWeather = hourly.getWeatherDesc().get(0).getValue();
		}

		return currentWeather;
	}

	@Override
	public String getFctText() {
		Hourly hourly = getHourly();
		String fctText = "-";

		if (isNotNull(hourly)) {
			fctText = hourly.getWeatherDesc().get(0).getValue();
		}

		return fctText;
	}

	/**
	 * The feels-like strings are appended as received, without parsing to int as the other
	 * temperatures are.
	 */
	@Override
	public String getFeelsLike(DegreeStyle degreeStyle) {
		String feelsLike = "-";

		Hourly hourly = getHourly();

		if (isNotNull(hourly)) {
			switch (settings.getTemperatureUnit()) {
				case CELSIUS:
					feelsLike = hourly.getFeelsLikeC() +
							getTemperatureSuffix(degreeStyle, settings.getTemperatureUnit());
					break;
				case FAHRENHEIT:
					feelsLike = hourly.getFeelsLikeF() +
							getTemperatureSuffix(degreeStyle, settings.getTemperatureUnit());
					break;
			}
		}

		return feelsLike;
	}

	/**
	 * Only day 0 has data; it is delegated to the current temperature.
	 */
	@Override
	public String getForecastTemperature(int forecastDay, DegreeStyle degreeStyle) {
		if (forecastDay == 0) {
			return getCurrentTemperature(degreeStyle);
		}
		return "-";
	}

	@Override
	public String getForecastWeatherIcon(int forecastDay) {
		if (forecastDay == 0) {
			return getWeatherIcon();
		}
		return null;
	}

	/**
	 * Builds a fixed "max°C/min°C" or "max°F/min°F" string and takes no DegreeStyle. Example:
	 * "21°C/14°C".
	 */
	@Override
	public String getHighLowTemperature(int forecastDay) {
		String highLowTemperature = "-";

		if (forecastDay == 0 && hasWeather()) {
			Weather weather = apiModel.getData().getWeather().get(0);
			int maxTemperature, minTemperature;

			switch (settings.getTemperatureUnit()) {
				case CELSIUS:
					maxTemperature = Math2.parseIntOrDefault(weather.getMaxtempC(), 0);
					minTemperature = Math2.parseIntOrDefault(weather.getMintempC(), 0);
					highLowTemperature = maxTemperature + "\u00b0C/" + minTemperature + "\u00b0C";
					break;
				case FAHRENHEIT:
					maxTemperature = Math2.parseIntOrDefault(weather.getMaxtempF(), 0);
					minTemperature = Math2.parseIntOrDefault(weather.getMintempF(), 0);
					highLowTemperature = maxTemperature + "\u00b0F/" + minTemperature + "\u00b0F";
					break;
			}
		}

		return highLowTemperature;
	}

	/**
	 * The suffix gets the matching enum constant directly rather than re-reading the setting.
	 * getMinTemperature follows the same pattern.
	 */
	@Override
	public String getMaxTemperature(int forecastDay, DegreeStyle degreeStyle) {
		String maxTemperature = "-";

		if (forecastDay == 0 && hasWeather()) {
			Weather weather = apiModel.getData().getWeather().get(0);

			switch (settings.getTemperatureUnit()) {
				case CELSIUS:
					maxTemperature = Math2.parseIntOrDefault(weather.getMaxtempC(), 0) +
							getTemperatureSuffix(degreeStyle, TemperatureUnit.CELSIUS);
					break;
				case FAHRENHEIT:
					maxTemperature = Math2.parseIntOrDefault(weather.getMaxtempF(), 0) +
							getTemperatureSuffix(degreeStyle, TemperatureUnit.FAHRENHEIT);
					break;
			}
		}

		return maxTemperature;
	}

	@Override
	public String getMinTemperature(int forecastDay, DegreeStyle degreeStyle) {
		String minTemperature = "-";

		if (forecastDay == 0 && hasWeather()) {
			Weather weather = apiModel.getData().getWeather().get(0);

			switch (settings.getTemperatureUnit()) {
				case CELSIUS:
					minTemperature = Math2.parseIntOrDefault(weather.getMintempC(), 0)
							+ getTemperatureSuffix(degreeStyle, TemperatureUnit.CELSIUS);
					break;
				case FAHRENHEIT:
					minTemperature = Math2.parseIntOrDefault(weather.getMintempF(), 0) +
							getTemperatureSuffix(degreeStyle, TemperatureUnit.FAHRENHEIT);
					break;
			}
		}

		return minTemperature;
	}

	/**
	 * The raw precipitation text gets "mm" appended. getPressure does the same with "hPa".
	 */
	@Override
	public String getPrecip() {
		Hourly hourly = getHourly();
		String precip = "-";

		if (isNotNull(hourly)) {
			precip = hourly.getPrecipMM() + "mm";
		}

		return precip;
	}

	@Override
	public String getPressure() {
		Hourly hourly = getHourly();
		String pressure = "-";

		if (isNotNull(hourly)) {
			pressure = hourly.getPressure() + "hPa";
		}

		return pressure;
	}

	@Override
	public String getRelativeHumidity() {
		Hourly hourly = getHourly();
		String relativeHumidity = "-";

		if (isNotNull(hourly)) {
			relativeHumidity = hourly.getHumidity();
		}

		return relativeHumidity;
	}

	/**
	 * Returns the first astronomy entry's sunrise text as given.
	 */
	@Override
	public String getSunrise() {
		if (hasWeather()) {
			Weather weather = apiModel.getData().getWeather().get(0);
			return weather.getAstronomy().get(0).getSunrise();
		}
		return "-";
	}

	@Override
	public Date getSunriseDate() {
		// Starts as the current time, which is returned when there is no weather data or parsing
		// fails.
		Date sunriseDate = new Date();
		if (hasWeather()) {
			Weather weather = apiModel.getData().getWeather().get(0);
			String date = weather.getDate() + " " + weather.getAstronomy().get(0).getSunrise();
			// The text parsed is the day's date, a space, then the sunrise, e.g. "<date> 06:45
			// AM". KK is the hour 0-11 and a is the AM/PM marker, both read with the US
			// locale.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd KK:mm a", Locale.US);
			try {
				// A ParseException is only printed, so the current-time default is returned.
				sunriseDate = sdf.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return sunriseDate;
	}

	@Override
	public String getSunset() {
		if (hasWeather()) {
			Weather weather = apiModel.getData().getWeather().get(0);
			return weather.getAstronomy().get(0).getSunset();
		}
		return "-";
	}

	@Override
	public Date getSunsetDate() {
		Date sunsetDate = new Date();
		if (hasWeather()) {
			Weather weather = apiModel.getData().getWeather().get(0);
			String date = weather.getDate() + " " + weather.getAstronomy().get(0).getSunset();
			// Same day-date-plus-time pattern as getSunriseDate, applied to sunset.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd KK:mm a", Locale.US);
			try {
				sunsetDate = sdf.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return sunsetDate;
	}

	/**
	 * Same choice as getCurrentTemperature, hourly value first and then the truncated day mean,
	 * but returned as a bare int with no suffix. It is 0 when there is no data.
	 */
	@Override
	public int getTemperature() {
		int temperature = 0;

		if (hasWeather()) {
			Weather weather = apiModel.getData().getWeather().get(0);

			switch (settings.getTemperatureUnit()) {
				case CELSIUS:
					Hourly hourly = getHourly();
					if (isNotNull(hourly)) {
						temperature = Math2.parseIntOrDefault(hourly.getTempC(), 0);
					} else {
						temperature = (Math2.parseIntOrDefault(weather.getMaxtempC(), 0)
								+ Math2.parseIntOrDefault(weather.getMintempC(), 0)) / 2;
					}
					break;
				case FAHRENHEIT:
					Hourly hourly2 = getHourly();
					if (isNotNull(hourly2)) {
						temperature = Math2.parseIntOrDefault(hourly2.getTempF(), 0);
					} else {
						temperature = (Math2.parseIntOrDefault(weather.getMaxtempF(), 0)
								+ Math2.parseIntOrDefault(weather.getMintempF(), 0)) / 2;
					}
					break;
			}
		}

		return temperature;
	}

	@Override
	public String getTodayMaxTemperature(DegreeStyle degreeStyle) {
		return getMaxTemperature(0, degreeStyle);
	}

	@Override
	public String getTodayMinTemperature(DegreeStyle degreeStyle) {
		return getMinTemperature(0, degreeStyle);
	}

	/**
	 * UV is a day-level field, so it does not depend on the photo hour.
	 */
	@Override
	public String getUV() {
		String uv = "-";

		if (hasWeather()) {
			Weather weather = apiModel.getData().getWeather().get(0);
			uv = weather.getUvIndex();
		}

		return uv;
	}

	/**
	 * Returns the nearest hour's weather code as the icon key, or null. getForecastWeatherIcon
	 * relies on this for day 0.
	 */
	@Override
	public String getWeatherIcon() {
		Hourly hourly = getHourly();
		String weather = null;

		if (isNotNull(hourly)) {
			weather = hourly.getWeatherCode();
		}

		return weather;
	}

	@Override
	public String getWindDir16Point() {
		Hourly hourly = getHourly();
		String windDir16Point = "-";

		if (isNotNull(hourly)) {
			windDir16Point = hourly.getWinddir16Point();
		}

		return windDir16Point;
	}

	/**
	 * The direction text is parsed to int, and 0 stands for both north and "no data".
	 */
	@Override
	public int getWindDirDegree() {
		Hourly hourly = getHourly();
		int windDirDegree = 0;

		if (isNotNull(hourly)) {
			windDirDegree = Math2.parseIntOrDefault(hourly.getWinddirDegree(), 0);
		}

		return windDirDegree;
	}

	/**
	 * Always read from the km/h field, whatever temperature unit is set. getWindSpeedValue does
	 * the same.
	 */
	@Override
	public int getWindGustSpeedValue() {
		Hourly hourly = getHourly();
		int windGustSpeedValue = 0;

		if (isNotNull(hourly)) {
			windGustSpeedValue = Math2.parseIntOrDefault(hourly.getWindGustKmph(), 0);
		}

		return windGustSpeedValue;
	}

	@Override
	public int getWindSpeedValue() {
		Hourly hourly = getHourly();
		int windSpeedValue = 0;

		if (isNotNull(hourly)) {
			windSpeedValue = Math2.parseIntOrDefault(hourly.getWindspeedKmph(), 0);
		}

		return windSpeedValue;
	}
}
