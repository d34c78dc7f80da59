/*
 * Resolves a WorldWeatherOnline weather code to an icon asset path. It translates the code to a
 * Wunderground icon name and asks the Wunderground repository for that theme's file. The
 * code-to-name table is read once from an XML resource in the constructor. When no file is found,
 * a per-theme no-data icon is returned.
 */
package mobi.cylerix.photoweather.data.repository;

import android.content.Context;
import android.util.SparseArray;

import java.util.Map;

import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.helpers.XmlMapParser;

public class WorldWeatherOnlineIconRepositoryImpl implements WorldWeatherOnlineIconRepository {
    private final WundergroundIconRepository wundergroundIconRepository;
    private SparseArray<String> iconNames = new SparseArray<>();

    public WorldWeatherOnlineIconRepositoryImpl(Context context, WundergroundIconRepository wundergroundIconRepository) {
        this.wundergroundIconRepository = wundergroundIconRepository;

        XmlMapParser parser = new XmlMapParser();
        Map<String, String> map = parser.parse(context, R.xml.worldweatheronline_to_wunderground_weather_icon);
        // Every key in the XML map must be an integer string; a non-numeric key makes
        // Integer.parseInt throw, and the constructor fails.
        for (String k : map.keySet()) {
            iconNames.put(Integer.parseInt(k), map.get(k));
        }
    }

    @Override
    public String getWeatherIcon(String theme, Integer wwoWeatherCode) {
        String filePath = null;

        // A code absent from the table yields a null icon name, which is passed on to the
        // Wunderground repository as is.
        if (wwoWeatherCode != null)
            filePath = wundergroundIconRepository.getWeatherIcon(theme, iconNames.get(wwoWeatherCode));

        if (filePath == null) {
            switch (theme) {
                // The default label shares the "default" case, so an unknown theme gets the
                // default no-data icon; a null theme throws NullPointerException when the switch
                // evaluates it. For example, theme "hipster" with a null code returns
                // weather_icons/hipster/hipster_weather_icon_no_data.png.
                default:
                case "default": {
                    filePath = "weather_icons/default/weather_icon_no_data.png";
                    break;
                }
                case "color_flat": {
                    filePath = "weather_icons/color_flat/color_flat_weather_icon_no_data.png";
                    break;
                }
                case "color": {
                    filePath = "weather_icons/color/color_weather_icon_no_data.png";
                    break;
                }
                case "hipster": {
                    filePath = "weather_icons/hipster/hipster_weather_icon_no_data.png";
                    break;
                }
            }
        }

        return filePath;
    }
}
