package mobi.cylerix.photoweather.domain.model;

/** The unit a temperature is shown in. */
public enum TemperatureUnit {
    CELSIUS,
    FAHRENHEIT
}
