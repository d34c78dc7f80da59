/*
 * Gson model of a Foursquare response body: a confident flag and the list of venues returned.
 */
package mobi.cylerix.appdal.model.foursquare;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Response {

    @SerializedName("confident")
    @Expose
    private Boolean confident;
    /**
     * Empty rather than null when no venues key arrives. getVenues returns this same list, so a
     * caller's changes affect this object.
     */
    @SerializedName("venues")
    @Expose
    private List<Venue> venues = new ArrayList<Venue>();

    /**
     * @return The confident
     */
    public Boolean getConfident() {
        return confident;
    }

    /**
     * @return The venues
     */
    public List<Venue> getVenues() {
        return venues;
    }

    /**
     * @param confident The confident
     */
    public void setConfident(Boolean confident) {
        this.confident = confident;
    }

    /**
     * @param venues The venues
     */
    public void setVenues(List<Venue> venues) {
        this.venues = venues;
    }
}
