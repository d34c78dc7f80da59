package mobi.cylerix.photoweather.data.repository;

import java.util.Map;

/**
 * Weather icon paths per icon style, keyed by the weather service's icon code.
 */
public interface WundergroundIconRepository {

    void add(Map<String, Map<String, String>> data);

    Map<String, String> getMap(String style);

    String getWeatherIcon(String style, String icon);

    String getWeatherIcon(String style, String icon, String defaultIcon);
}
