/*
 * Holds one instance of each data provider and acts as the DataController callback that routes
 * fetched results into them. Each on...Result method checks the result for null or emptiness and
 * stores it in the matching provider's model, which notifies that provider's observers. Results
 * that carry places also update the shared PlaceProvider list. The place callbacks decide which
 * place sources stay in that list: likelihood and place-search results replace each other, and an
 * empty or missing result clears both.
 */
package mobi.cylerix.appdal.providers;

import java.util.ArrayList;
import java.util.List;

import mobi.cylerix.appdal.DataController;
import mobi.cylerix.appdal.model.FoursquarePlaceSearchResult;
import mobi.cylerix.appdal.model.GeocodingResult;
import mobi.cylerix.appdal.model.IPlace;
import mobi.cylerix.appdal.model.PlaceImpl;
import mobi.cylerix.appdal.model.PlaceProviderType;
import mobi.cylerix.appdal.model.geocoder.GeocoderResult;
import mobi.cylerix.appdal.model.googleplacesapi.PlaceSearchResponse;
import mobi.cylerix.appdal.model.googleplacesapi.Result;
import mobi.cylerix.appdal.model.places.PlaceLikelihoodResult;
import mobi.cylerix.appdal.model.world_weather_online.WorldWeatherOnlineResult;
import mobi.cylerix.appdal.model.wunderground.WundergroundResult;

public class DataProvider implements DataController.Callback
{
	/**
	 * Created lazily by getInstance on first use; DataProviderHelper reaches every provider
	 * through this single instance.
	 */
	private static DataProvider instance;
	
	private PlaceProvider placeProvider = new PlaceProvider();
	
	private GeocodingProvider geocodingProvider = new GeocodingProvider();
	
	/**
	 * Has no getter, so DataProviderHelper cannot attach observers to it; it is only updated in
	 * onPlaceSearchResult.
	 */
	private PlaceSearchProvider placeSearchProvider = new PlaceSearchProvider();
	
	private FoursquareProvider foursquareProvider = new FoursquareProvider();
	
	private WundergroundProvider wundergroundProvider = new WundergroundProvider();
	
	private WorldWeatherOnlineProvider worldWeatherOnlineProvider = new WorldWeatherOnlineProvider();
	
	private GeocoderProvider geocoderProvider = new GeocoderProvider();
	
	private PlaceLikelihoodProvider placeLikelihoodProvider = new PlaceLikelihoodProvider();
	
	private DataProvider()
	{
	}
	
	public static DataProvider getInstance()
	{
		if (instance == null) instance = new DataProvider();
		
		return instance;
	}
	
	public FoursquareProvider getFoursquareProvider() {
		return foursquareProvider;
	}

	public GeocoderProvider getGeocoderProvider() {
		return geocoderProvider;
	}

	public GeocodingProvider getGeocodingProvider() {
		return geocodingProvider;
	}

	public PlaceLikelihoodProvider getPlaceLikelihoodProvider() {
		return placeLikelihoodProvider;
	}

	public PlaceProvider getPlaceProvider() {
		return placeProvider;
	}

	public WorldWeatherOnlineProvider getWorldWeatherOnlineProvider() {
		return worldWeatherOnlineProvider;
	}

	public WundergroundProvider getWundergroundProvider() {
		return wundergroundProvider;
	}

	@Override
	public void onFoursquareResult(FoursquarePlaceSearchResult[] result) {
		if (result != null && result.length > 0)
		{
			foursquareProvider.updateModel(result);
		}
	}

	@Override
	public void onGeocoderResult(GeocoderResult result) {
		if (result != null)
		{
			geocoderProvider.updateModel(result);
			// addPlaces first drops entries from the same provider as the first incoming place, so
			// they are replaced rather than accumulated.
			placeProvider.addPlaces(result.getPlaces());
		}
	}

	@Override
	public void onGeocodingResult(GeocodingResult[] result) {	
		if (result != null && result.length > 0)
		{
			// Only the first result is used; any further results are ignored.
			geocodingProvider.updateModel(result[0]);
			placeProvider.addPlaces(result[0].getPlaces());
		}
	}

	@Override
	public void onPlaceLikelihoodResult(PlaceLikelihoodResult result) {
		if (result != null)
		{			
			IPlace[] places = result.getPlaces();
			
			// Non-empty likelihood places evict place-search entries, and addPlaces replaces
			// entries of the first place's provider. An empty or null result clears both sources.
			if (places.length > 0)
			{
				placeProvider.deleteAll(PlaceProviderType.GOOGLE_PLACE_SEARCH);
				placeProvider.addPlaces(places);
			}
			else
			{
				placeProvider.deleteAll(PlaceProviderType.PLACE_LIKELIHOOD);
				placeProvider.deleteAll(PlaceProviderType.GOOGLE_PLACE_SEARCH);
			}
		}
		else
		{
			placeProvider.deleteAll(PlaceProviderType.PLACE_LIKELIHOOD);
			placeProvider.deleteAll(PlaceProviderType.GOOGLE_PLACE_SEARCH);
		}
	}

	@Override
	public void onPlaceSearchResult(PlaceSearchResponse result) {
        if (result != null
                && result.getResults() != null
                && result.getResults().size() > 0) {
        	
			placeSearchProvider.updateModel(result);
			
			List<IPlace> places = new ArrayList<IPlace>();
			
			// Each search result becomes a PlaceImpl tagged GOOGLE_PLACE_SEARCH, with its first
			// listed type as the place type.
			for (Result placeSearchResult : result.getResults())
			{
				String name = placeSearchResult.getName();
				String type = placeSearchResult.getTypes().get(0);
				
				IPlace place = new PlaceImpl(name, type, PlaceProviderType.GOOGLE_PLACE_SEARCH);				
				places.add(place);
			}

			// Search results evict likelihood entries. addPlaces then replaces earlier
			// GOOGLE_PLACE_SEARCH entries, because every place built above carries that provider.
			placeProvider.deleteAll(PlaceProviderType.PLACE_LIKELIHOOD);
            placeProvider.addPlaces(places.toArray(new IPlace[places.size()]));
        }
        else
        {
        	placeProvider.deleteAll(PlaceProviderType.GOOGLE_PLACE_SEARCH);
        	placeProvider.deleteAll(PlaceProviderType.PLACE_LIKELIHOOD);
        }
	}

	@Override
	public void onWorldWeatherOnlineResult(WorldWeatherOnlineResult result) {
		if (result != null)
		{
			worldWeatherOnlineProvider.updateModel(result);
		}
	}

	@Override
	public void onWundergroundResult(WundergroundResult result) {
		if (result != null)
		{
			wundergroundProvider.updateModel(result);		
		}
	}
}
