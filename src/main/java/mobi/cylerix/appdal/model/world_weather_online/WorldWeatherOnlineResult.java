package mobi.cylerix.appdal.model.world_weather_online;

/** A WorldWeatherOnline past-weather answer ({"data": {...}}) as Gson reads it. */
public class WorldWeatherOnlineResult {

    private Data data;

    public Data getData() {
        return data;
    }
}
