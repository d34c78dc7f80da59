package mobi.cylerix.appdal.common.util;

import com.google.gson.Gson;

/** The one Gson that the parsers and DAOs share. */
public class Defaults {

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
