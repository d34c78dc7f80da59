package mobi.cylerix.appdal.model.world_weather_online;

import java.util.List;

public class Data {

    private List<Object> error;

    /** The API's error messages, null when it answered. */
    public List<Object> getError() {
        return error;
    }
}
