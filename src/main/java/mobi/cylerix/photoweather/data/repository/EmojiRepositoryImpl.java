/*
 * Maps weather-condition names to emoji strings, in two flavours loaded from separate JSON assets
 * when the object is built. The constructor fills emojiMap and smileEmojiMap once. The lookup
 * methods then read them and fall back to one fixed emoji, built from code point 0x1F615, for any
 * condition not present.
 */
package mobi.cylerix.photoweather.data.repository;

import android.content.Context;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import mobi.cylerix.commonjava.text.Emoji;
import mobi.cylerix.commonjava.tools.IOTools;

import org.json.JSONException;
import org.json.JSONObject;

public class EmojiRepositoryImpl implements EmojiRepository {
    private Map<String, String> emojiMap = new HashMap<>();
    private Map<String, String> smileEmojiMap = new HashMap<>();

    public EmojiRepositoryImpl(Context context) {
        {
            // Each asset is loaded in its own try block, so a missing or malformed first file
            // still lets the second one load. On failure the map stays empty or keeps only the
            // entries read before the error.
            try {
                byte[] data = IOTools.read(context.getAssets().open("weather_condition_to_emoji.json"));
                JSONObject jsonData = new JSONObject(new String(data));
                Iterator<String> it = jsonData.keys();
                while (it.hasNext()) {
                    String weatherCondition = it.next();
                    emojiMap.put(weatherCondition, jsonData.getString(weatherCondition));
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        {
            try {
                byte[] data = IOTools.read(context.getAssets().open("weather_condition_to_smile_emoji.json"));
                JSONObject jsonData = new JSONObject(new String(data));
                Iterator<String> it = jsonData.keys();
                while (it.hasNext()) {
                    String weatherCondition = it.next();
                    smileEmojiMap.put(weatherCondition, jsonData.getString(weatherCondition));
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getEmojiByWeatherCondition(String weatherCondition) {
        // Unknown conditions get the fallback emoji rather than null. So does every condition when
        // the asset failed to load.
        String emoji = emojiMap.get(weatherCondition);
        if (emoji == null) emoji = Emoji.createFromUnicode(0x1F615);
        return emoji;
    }

    @Override
    public Collection<String> getEmojiList() {
        // Returns the map's live values view, in HashMap order, without the fallback emoji. An
        // asset that failed to load yields an empty collection.
        return emojiMap.values();
    }

    @Override
    public String getSmileEmojiByWeatherCondition(String weatherCondition) {
        String emoji = smileEmojiMap.get(weatherCondition);
        if (emoji == null) emoji = Emoji.createFromUnicode(0x1F615);
        return emoji;
    }

    @Override
    public Collection<String> getSmileEmojiList() {
        return smileEmojiMap.values();
    }
}
