package mobi.cylerix.photoweather.data.repository;

import java.util.Collection;

/**
 * Emoji for weather conditions, in a plain and a smiley set.
 */
public interface EmojiRepository {

    String getEmojiByWeatherCondition(String weatherCondition);

    Collection<String> getEmojiList();

    String getSmileEmojiByWeatherCondition(String weatherCondition);

    Collection<String> getSmileEmojiList();
}
