/*
 * Turns the stored likelihoods into places tagged PLACE_LIKELIHOOD.
 */
package mobi.cylerix.appdal.model.places;

import mobi.cylerix.appdal.model.IPlace;
import mobi.cylerix.appdal.model.PlaceLikelihoodImpl;
import mobi.cylerix.appdal.model.PlaceProviderType;

/** The places around the device, most likely first as the Places API lists them. */
public class PlaceLikelihoodResult {

    private final MyPlaceLikelihood[] placeLikelihoods;

    public PlaceLikelihoodResult(MyPlaceLikelihood[] placeLikelihoods) {
        this.placeLikelihoods = placeLikelihoods;
    }

    public IPlace[] getPlaces() {
        // Makes one place per entry, in the same order. Each keeps its name, address, likelihood
        // and types; types may be null, since MyPlace holds them only after setTypes. A null array
        // or entry throws here.
        IPlace[] places = new IPlace[placeLikelihoods.length];
        for (int i = 0; i < places.length; i++) {
            MyPlace myPlace = placeLikelihoods[i].getMyPlace();
            PlaceLikelihoodImpl place = new PlaceLikelihoodImpl(myPlace.getName(), myPlace.getAddress(),
                    PlaceProviderType.PLACE_LIKELIHOOD, placeLikelihoods[i].getLikelihood());
            place.setTypes(myPlace.getTypes());
            places[i] = place;
        }
        return places;
    }
}
