/*
 * Maps a Places search body onto PlaceSearchResponse with the shared Gson; malformed JSON throws
 * to the caller instead of giving an empty answer.
 */
package mobi.cylerix.appdal.parsers;

import mobi.cylerix.appdal.common.util.Defaults;
import mobi.cylerix.appdal.model.googleplacesapi.PlaceSearchResponse;
import mobi.cylerix.commonjava.base.Function;

public class PlaceSearchJsonParser implements Function<String, PlaceSearchResponse> {
	@Override
	public PlaceSearchResponse apply(String input) {
		return Defaults.getGson().fromJson(input, PlaceSearchResponse.class);
	}
}
