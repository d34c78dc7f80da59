package mobi.cylerix.photoweather.analytics.appsflyer;

import java.util.HashMap;
import java.util.Map;

/**
 * An abstraction of an AppsFlyer in-app event.
 */
public class AppsFlyerEvent {

    private final String name;
    private final Map<String, Object> attributeMap;

    public AppsFlyerEvent(final String name) {
        if (name == null) {
            throw new NullPointerException("name must not be null");
        }

        // With a HashMap, a repeated key replaces the earlier value and iteration order is not
        // fixed.
        this.attributeMap = new HashMap<>();
        this.name = name;
    }

    /**
     * Returns the custom attribute map.
     *
     * @return The custom attribute map
     */
    public Map<String, Object> getAttributeMap() {
        // This is the live map, not a copy, so a caller's changes alter this event.
        return attributeMap;
    }

    /**
     * Returns the name of the AppsFlyer event.
     *
     * @return The name of the AppsFlyer event.
     */
    public String getName() {
        return name;
    }

    /**
     * Adds a custom attribute to the AppsFlyer event.
     *
     * @param key   The key of the custom attribute.
     * @param value The value of the custom attribute.
     */
    public void putCustomAttribute(final String key, final Object value) {
        // A null key is dropped without notice, but a null value is stored.
        if (key != null) {
            attributeMap.put(key, value);
        }
    }

    @Override
    public String toString() {
        return "AppsFlyerEvent{" +
                "name='" + name + '\'' +
                ", attributeMap=" + attributeMap +
                '}';
    }
}
