/*
 * Place result that both constructors tag with the FOURSQUARE_PLACE_SEARCH provider. It keeps its
 * category name in the inherited type field and adds a distance.
 */
package mobi.cylerix.appdal.model;

public class FoursquarePlaceSearchResult extends PlaceImpl {

    /**
     * Stays zero until setDistance is called.
     */
    private int distance;

    public FoursquarePlaceSearchResult() {
        super();

        provider = PlaceProviderType.FOURSQUARE_PLACE_SEARCH;
    }

    public FoursquarePlaceSearchResult(String name, String categoryName) {
        super(name, categoryName, PlaceProviderType.FOURSQUARE_PLACE_SEARCH);
    }

    public String getCategoryName() {
        return type;
    }

    public int getDistance() {
        return distance;
    }

    public void setCategoryName(String categoryName) {
        this.type = categoryName;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * Leaves the distance out of the text.
     */
    @Override
    public String toString() {
        return "FoursquarePlaceSearchResult{" +
                "name='" + name + '\'' +
                ", categoryName='" + type + '\'' +
                '}';
    }
}
