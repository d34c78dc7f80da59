/*
 * Maps a key to a Wunderground language code using a table that init loads from an XML resource.
 * Until init runs the map is empty, so every lookup returns the supplied default.
 */
package mobi.cylerix.photoweather.helpers;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import mobi.cylerix.photoweather.R;

public class WundergroundLanguage {

    private static Map<String, String> supportedLanguages = new LinkedHashMap<>();

    public static String getLanguageOrDefault(String key, String defaultLanguage) {
        String language = supportedLanguages.get(key);

        return language == null ? defaultLanguage : language;
    }

    public static void init(Context context) {
        supportedLanguages = new XmlMapParser().parse(context, R.xml.language_converter);
    }

}
