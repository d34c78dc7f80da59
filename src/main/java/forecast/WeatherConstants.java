/*
 * Declares an empty final class with no members or behaviour.
 */
package forecast;

public final class WeatherConstants {
}
