package mobi.cylerix.appdal.model.wunderground;

/** A Wunderground answer as Gson reads it; members are added as readers need them. */
public class WundergroundResult {

    private Response response;

    public Response getResponse() {
        return response;
    }
}
