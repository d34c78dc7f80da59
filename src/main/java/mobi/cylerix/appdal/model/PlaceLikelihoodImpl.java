/*
 * Place that carries a likelihood fixed at construction and an optional list of integer type
 * codes.
 */
package mobi.cylerix.appdal.model;

import java.util.List;

public class PlaceLikelihoodImpl extends PlaceImpl {

    private final float likelihood;
    /**
     * Null until setTypes is called. getTypes returns the stored list itself.
     */
    private List<Integer> types;

    /**
     * Passes no name, address or provider to the superclass.
     */
    public PlaceLikelihoodImpl(float likelihood) {
        super();

        this.likelihood = likelihood;
    }

    public PlaceLikelihoodImpl(String name, String formattedAddress, PlaceProviderType provider, float likelihood) {
        super(name, formattedAddress, provider);

        this.likelihood = likelihood;
    }

    public float getLikelihood() {
        return likelihood;
    }

    public List<Integer> getTypes() {
        return types;
    }

    public void setTypes(List<Integer> types) {
        this.types = types;
    }
}
