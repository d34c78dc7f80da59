/*
 * Reads the JSON array into MyPlaceLikelihood objects with the shared Gson, which fills fields by
 * name, and wraps them. Malformed input throws Gson's JsonSyntaxException to the caller.
 */
package mobi.cylerix.appdal.parsers;

import mobi.cylerix.appdal.common.util.Defaults;
import mobi.cylerix.appdal.model.places.MyPlaceLikelihood;
import mobi.cylerix.appdal.model.places.PlaceLikelihoodResult;
import mobi.cylerix.commonjava.base.Function;

/** Reads the place likelihoods that PlaceLikelihoodDao wrote as JSON. */
public class PlaceLikelihoodJsonParser implements Function<String, PlaceLikelihoodResult> {
	@Override
	public PlaceLikelihoodResult apply(String input) {
		return new PlaceLikelihoodResult(Defaults.getGson().fromJson(input, MyPlaceLikelihood[].class));
	}
}
