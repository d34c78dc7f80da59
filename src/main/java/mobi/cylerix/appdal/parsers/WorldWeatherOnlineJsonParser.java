/*
 * Deserializes a World Weather Online JSON response into a WorldWeatherOnlineResult with the
 * shared Gson instance; any exception Gson throws reaches the caller.
 */
package mobi.cylerix.appdal.parsers;

import mobi.cylerix.appdal.common.util.Defaults;
import mobi.cylerix.appdal.model.world_weather_online.WorldWeatherOnlineResult;
import mobi.cylerix.commonjava.base.Function;

public class WorldWeatherOnlineJsonParser implements Function<String, WorldWeatherOnlineResult> {
	@Override
	public WorldWeatherOnlineResult apply(String input) {
		return Defaults.getGson().fromJson(input, WorldWeatherOnlineResult.class);
	}
}
