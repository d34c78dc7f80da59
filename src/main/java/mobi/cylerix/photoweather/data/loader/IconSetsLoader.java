package mobi.cylerix.photoweather.data.loader;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;

/** Loads the weather icon sets: set name to (condition to icon file). */
public interface IconSetsLoader {
    Map<String, Map<String, String>> load() throws IOException, JSONException;
}
