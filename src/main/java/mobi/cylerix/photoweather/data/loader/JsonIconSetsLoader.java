/*
 * Reads one JSON asset describing icon sets and turns it into nested maps from set name to
 * weather-condition name to an asset path under weather_icons/. The asset is read whole and parsed
 * as an object of objects. getAssetFilePath then prefixes each icon file name with its set's
 * folder.
 */
package mobi.cylerix.photoweather.data.loader;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import mobi.cylerix.commonjava.tools.IOTools;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonIconSetsLoader implements IconSetsLoader {
    private static final String WEATHER_ICONS_DIRECTORY = "weather_icons/";

    private final Context context;
    private final String fileName;

    public JsonIconSetsLoader(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    /**
     * Builds "weather_icons/<set>/<icon>"; for set "color" and icon "rain.png" that gives
     * "weather_icons/color/rain.png", since File.separator is "/" on Android.
     */
    private String getAssetFilePath(String iconSetName, String weatherIconName) {
        return WEATHER_ICONS_DIRECTORY + iconSetName + File.separator + weatherIconName;
    }

    /**
     * Read and parse errors propagate to the caller. A set whose value is not a JSON object throws
     * JSONException, and no partial map is returned.
     */
    public Map<String, Map<String, String>> load() throws IOException, JSONException {
        byte[] data = IOTools.read(context.getAssets().open(fileName));
        // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
        JSONObject iconSets = new JSONObject(new String(data));
        Map<String, Map<String, String>> result = new HashMap<>();
        Iterator<String> iconSetNames = iconSets.keys();
        while (iconSetNames.hasNext()) {
            String iconSetName = iconSetNames.next();
            JSONObject iconSet = iconSets.getJSONObject(iconSetName);
            Map<String, String> weatherIcons = new HashMap<>();
            Iterator<String> conditionNames = iconSet.keys();
            while (conditionNames.hasNext()) {
                String weatherConditionName = conditionNames.next();
                String weatherIconName = iconSet.getString(weatherConditionName);
                weatherIcons.put(weatherConditionName, getAssetFilePath(iconSetName, weatherIconName));
            }
            result.put(iconSetName, weatherIcons);
        }
        return result;
    }
}
