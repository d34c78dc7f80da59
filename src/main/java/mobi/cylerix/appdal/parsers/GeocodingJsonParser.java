/*
 * Converts a geocoding JSON response into an array of GeocodingResult, one per element of its
 * results array. apply walks each result's address_components array and fills country, country
 * code, city, street and province through the find helpers. Each helper passes find an ordered
 * list of component types and the key to read.
 */
package mobi.cylerix.appdal.parsers;

import java.util.ArrayList;
import java.util.List;

import mobi.cylerix.appdal.model.AddressComponentKey;
import mobi.cylerix.appdal.model.AddressComponentType;
import mobi.cylerix.appdal.model.GeocodingResult;
import mobi.cylerix.commonjava.base.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocodingJsonParser implements Function<String, GeocodingResult[]> {

	@Override
    public GeocodingResult[] apply(String input) {
        List<GeocodingResult> result = new ArrayList<GeocodingResult>();

        // A JSONException ends the whole loop, whether the input is not an object, a result lacks
        // address_components, or a matched component lacks the requested key; results added before
        // the failure are still returned.
        try {
            JSONObject resultsObj = new JSONObject(input);
            // Without a results key the method returns an empty array.
            if (resultsObj.has("results")) {
                JSONArray resultsArrObj = resultsObj.getJSONArray("results");
                for (int i = 0; i < resultsArrObj.length(); i++) {
                    JSONArray addressComponentsArrObj = resultsArrObj.getJSONObject(i).getJSONArray("address_components");

                    GeocodingResult newResult = new GeocodingResult();

                    newResult.setCountry(findCountry(addressComponentsArrObj));
                    newResult.setCountryCode(findCountryCode(addressComponentsArrObj));
                    newResult.setCity(findCity(addressComponentsArrObj));
                    newResult.setStreet(findStreet(addressComponentsArrObj));
                    newResult.setProvince(findProvince(addressComponentsArrObj));

                    result.add(newResult);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toArray(new GeocodingResult[result.size()]);
    }
    
    /**
     * Tries names in priority order. For each name it scans the components and takes the first one
     * whose first types entry equals that name, reading the value under key. The outer loop stops
     * once a non-empty value is found, so an earlier name wins even when a later one also matches.
     * Components without a types key, or with an empty types array, are skipped. If nothing
     * matches, the result is an empty string.
     */
    protected String find(String[] names, JSONArray addressComponentsArrObj, AddressComponentKey key) throws JSONException {
        String result = "";

        for (int i = 0; i < names.length && result.isEmpty(); i++) {
            for (int j = 0; j < addressComponentsArrObj.length(); j++) {
                JSONObject addressComponentObj = addressComponentsArrObj.getJSONObject(j);

                if (addressComponentObj.has(AddressComponentKey.TYPES.toString())) {
                    JSONArray addressComponentTypesArrObj = addressComponentObj.getJSONArray(AddressComponentKey.TYPES.toString());

                    // Only the first type of each component is compared; a name appearing later in
                    // the types array does not match.
                    if (addressComponentTypesArrObj.length() > 0 && addressComponentTypesArrObj.getString(0).equals(names[i])) {
                        result = addressComponentObj.getString(key.toString());
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Falls back from LOCALITY through administrative levels 3, 2 and 1. For example, with no
     * LOCALITY component but one whose first type is ADMINISTRATIVE_AREA_LEVEL_2, that component's
     * LONG_NAME becomes the city.
     */
    protected String findCity(JSONArray addressComponentsArrObj) throws JSONException {
        String[] names = {
            AddressComponentType.LOCALITY.toString(),
            AddressComponentType.ADMINISTRATIVE_AREA_LEVEL_3.toString(),
            AddressComponentType.ADMINISTRATIVE_AREA_LEVEL_2.toString(),
            AddressComponentType.ADMINISTRATIVE_AREA_LEVEL_1.toString()};
        return find(names, addressComponentsArrObj, AddressComponentKey.LONG_NAME);
    }

    protected String findCountry(JSONArray addressComponentsArrObj) throws JSONException {
        String[] names = {
            AddressComponentType.COUNTRY.toString()};
        return find(names, addressComponentsArrObj, AddressComponentKey.LONG_NAME);
    }

    /**
     * Matches the same component as findCountry, but reads SHORT_NAME instead of LONG_NAME.
     */
    protected String findCountryCode(JSONArray addressComponentsArrObj) throws JSONException {
        String[] names = {
            AddressComponentType.COUNTRY.toString()};
        return find(names, addressComponentsArrObj, AddressComponentKey.SHORT_NAME);
    }

    protected String findProvince(JSONArray addressComponentsArrObj) throws JSONException {
        String[] names = {
            AddressComponentType.ADMINISTRATIVE_AREA_LEVEL_1.toString()};
        return find(names, addressComponentsArrObj, AddressComponentKey.LONG_NAME);
    }

    protected String findStreet(JSONArray addressComponentsArrObj) throws JSONException {
        String[] names = {
            AddressComponentType.ROUTE.toString()};
        return find(names, addressComponentsArrObj, AddressComponentKey.LONG_NAME);
    }
}
