/*
 * Gson fills it by field name, so results and status stay null when the answer lacks them.
 */
package mobi.cylerix.appdal.model.googleplacesapi;

import java.util.List;

/** A Places nearby-search answer ({"results": [...], "status": ...}). */
public class PlaceSearchResponse {

    private List<Result> results;
    private String status;

    public List<Result> getResults() {
        return results;
    }

    public String getStatus() {
        return status;
    }
}
