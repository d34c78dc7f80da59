package app.weather;

import app.retrofit.ApiClientBuilder;

import badge.TagEditorFactory;

import converter.ResponseConverterFactory;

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
        // outside 0 to 5, negatives included, falls through to an empty ArrayList instead of
        // failing.
        switch (type) {
            case 0:
                return new WeatherCache();
            case 1:
                return new WeatherParser();
            case 2:
                {
                    // Case 2 configures a fresh client with a fixed base URL and response
                    // converter on every call.
                    ApiClientBuilder kit = new ApiClientBuilder();
                    kit.baseUrl("https://api.darksky.net/forecast/");
                    kit.addConverterFactory(new ResponseConverterFactory());
                    return kit.build();
                }
            case 3:
                return new DarkSkyParser();
            case 4:
                return new MetNoParser();
            case 5:
                return TagEditorFactory.create();
            default:
                return new ArrayList<>();
        }
    }
}
