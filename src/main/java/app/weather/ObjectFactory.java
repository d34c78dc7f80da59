package app.weather;

import app.places.LazyStorageFactory;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import forecast.WeatherCache;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;

import weather.parse.DarkSkyParser;
import weather.parse.MetNoParser;
import weather.parse.WeatherParser;

/**
 * Creates the object selected by {@link #type}; unknown types yield an empty list.
 */
public final class ObjectFactory implements Function0 {

    public final int type;

    public ObjectFactory(int type) {
        this.type = type;
    }

    @Override
    public final Object invoke() {
        // Each call builds a new object, so nothing is shared between invocations. Any code
        // outside 0 to 4, negatives included, falls through to an empty ArrayList instead of
        // failing.
        switch (type) {
            case 0:
                return new WeatherCache();
            case 1:
                return new WeatherParser();
            case 2:
                {
                    // Case 2 configures a fresh client with the Dark Sky base URL (the weather
                    // server setting) and a raw-body converter on every call.
                    Retrofit.Builder builder = new Retrofit.Builder();
                    builder.baseUrl(LazyStorageFactory.baseUrl("https://api.darksky.net/forecast/", "darksky"));
                    builder.addConverterFactory(ScalarsConverterFactory.create());
                    return builder.build();
                }
            case 3:
                return new DarkSkyParser();
            case 4:
                return new MetNoParser();
            default:
                return new ArrayList<>();
        }
    }
}
