/*
 * Contract for a weather data source: most values come back as ready-made strings, while
 * temperature, wind and sunrise and sunset also have numeric or Date forms.
 */
package mobi.cylerix.photoweather.storage.adapter;

import java.util.Date;

import units.DegreeStyle;

public interface WeatherData {

  String getAltitude();

  String getCurrentTemperature(DegreeStyle degreeStyle);

  /**
   * Two numeric forms are declared for the current temperature, one per unit, beside the formatted
   * string.
   */
  double getCurrentTemperatureInCelsius();

  double getCurrentTemperatureInFahrenheit();

  String getCurrentWeather();

  String getFctText();

  String getFeelsLike(DegreeStyle degreeStyle);

  String getForecastTemperature(int day, DegreeStyle degreeStyle);

  String getForecastWeatherIcon(int day);

  String getHighLowTemperature(int day);

  String getMaxTemperature(int day, DegreeStyle degreeStyle);

  String getMinTemperature(int day, DegreeStyle degreeStyle);

  String getPrecip();

  String getPressure();

  String getRelativeHumidity();

  String getSunrise();

  Date getSunriseDate();

  String getSunset();

  Date getSunsetDate();

  int getTemperature();

  String getTodayMaxTemperature(DegreeStyle degreeStyle);

  String getTodayMinTemperature(DegreeStyle degreeStyle);

  String getUV();

  String getWeatherIcon();

  String getWindDir16Point();

  int getWindDirDegree();

  int getWindGustSpeedValue();

  int getWindSpeedValue();

}
