/*
 * Parses the JSON by hand into one result per venue, taking the first category's name and the
 * location's distance. A missing response, venues list, categories list or location is skipped
 * rather than failing.
 */
package mobi.cylerix.appdal.parsers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import mobi.cylerix.appdal.model.FoursquarePlaceSearchResult;
import mobi.cylerix.commonjava.base.Function;

/** Foursquare's venue search ({"response": {"venues": [{name, categories: [{name}], location: {distance}}]}}). */
public class FoursquareJsonParser implements Function<String, FoursquarePlaceSearchResult[]> {
	@Override
	public FoursquarePlaceSearchResult[] apply(String input) {
		List<FoursquarePlaceSearchResult> result = new ArrayList<FoursquarePlaceSearchResult>();
		try {
			// Input that is not a JSON object throws JSONException, caught below, so the result is
			// empty.
			JSONObject response = new JSONObject(input).optJSONObject("response");
			JSONArray venues = response != null ? response.optJSONArray("venues") : null;
			for (int i = 0; venues != null && i < venues.length(); i++) {
				JSONObject venue = venues.getJSONObject(i);
				JSONArray categories = venue.optJSONArray("categories");
				// No categories, or a first category without a name, gives an empty category name.
				String categoryName = categories != null && categories.length() > 0
						? categories.getJSONObject(0).optString("name") : "";
				FoursquarePlaceSearchResult place = new FoursquarePlaceSearchResult(venue.optString("name"), categoryName);
				JSONObject location = venue.optJSONObject("location");
				if (location != null) {
					// optInt gives 0 when the distance key is absent.
					place.setDistance(location.optInt("distance"));
				}
				result.add(place);
			}
		} catch (JSONException e) {
			// After a bad venue, the venues read before it are still returned.
			e.printStackTrace();
		}
		return result.toArray(new FoursquarePlaceSearchResult[result.size()]);
	}
}
