/*
 * Keeps a table from style name to icon-name-to-path maps, which add replaces as a whole, and
 * looks up weather icon paths in it. The two-argument lookup falls back to that style's no-data
 * image. The three-argument lookup falls back to the caller's default instead.
 */
package mobi.cylerix.photoweather.data.repository;

import java.util.HashMap;
import java.util.Map;

public class WundergroundIconRepositoryImpl implements WundergroundIconRepository {

    private Map<String, Map<String, String>> data = new HashMap<>();

    @Override
    public void add(Map<String, Map<String, String>> data) {
        this.data = data;
    }

    @Override
    public Map<String, String> getMap(String style) {
        return data.get(style);
    }

    @Override
    public String getWeatherIcon(String style, String icon) {
        final Map<String, String> map = data.get(style);
        // The placeholders "-" and "nt_-" skip the lookup and get the no-data image. A known style
        // with an icon that has no entry returns null, not the fallback.
        if (map != null && icon != null && !icon.equals("-") && !icon.equals("nt_-")) {
            return map.get(icon);
        }
        // Unknown style names fall through the default label to the default set's no-data image.
        switch (style) {
            default:
            case "default":
                return "weather_icons/default/weather_icon_no_data.png";
            case "color":
                return "weather_icons/color/color_weather_icon_no_data.png";
            case "color_flat":
                return "weather_icons/color_flat/color_flat_weather_icon_no_data.png";
            case "hipster":
                return "weather_icons/hipster/hipster_weather_icon_no_data.png";
        }
    }

    @Override
    public String getWeatherIcon(String style, String icon, String defaultIcon) {
        final Map<String, String> map = data.get(style);
        // This lookup has no placeholder check. Any non-null icon is looked up, and a missing
        // entry returns null rather than defaultIcon.
        if (map != null && icon != null) {
            return map.get(icon);
        }
        return defaultIcon;
    }
}
