package app.scenario;

/**
 * Companion of WeatherTemperatureScenario; it holds nothing.
 */
public final class WeatherTemperatureScenarioCompanion {
}
