/*
 * Turns a JSON array of place-likelihood entries into a GeocoderResult, using each entry's place
 * address as a field label and its place name as the value. apply parses the array with the shared
 * Gson instance, then calls find once per field.
 */
package mobi.cylerix.appdal.parsers;

import com.google.gson.Gson;

import mobi.cylerix.appdal.common.util.Defaults;
import mobi.cylerix.appdal.model.geocoder.GeocoderResult;
import mobi.cylerix.appdal.model.places.MyPlace;
import mobi.cylerix.appdal.model.places.MyPlaceLikelihood;
import mobi.cylerix.commonjava.base.Function;

public class GeocoderJsonParser implements Function<String, GeocoderResult> {
	
	/**
	 * Returns the name of the first entry whose address equals placeName exactly, or an empty
	 * string when none matches; later matches are ignored.
	 */
	private String find(String placeName, MyPlaceLikelihood[] myPlaceLikelihoods)
	{		
		String result = "";
		
		for (MyPlaceLikelihood myPlaceLikelihood : myPlaceLikelihoods)
		{
			MyPlace myPlace = myPlaceLikelihood.getMyPlace();
			
			if (myPlace.getAddress().equals(placeName))
			{
				result = myPlace.getName();
				break;
			}
		}
		
		return result;
	}

	@Override
	public GeocoderResult apply(String input) {
		Gson gson = Defaults.getGson();
		MyPlaceLikelihood[] myPlaceLikelihoods = gson.fromJson(input, MyPlaceLikelihood[].class);
		
		String city = find("Locality", myPlaceLikelihoods);
		String country = find("CountryName", myPlaceLikelihoods);
		String countryCode = find("CountryCode", myPlaceLikelihoods);
		String province = find("AdminArea", myPlaceLikelihoods);
		String street = find("Street", myPlaceLikelihoods);		
    	
    	return new GeocoderResult(province, city, countryCode, country, street);
	}
}
