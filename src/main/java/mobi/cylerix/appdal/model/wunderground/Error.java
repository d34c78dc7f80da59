package mobi.cylerix.appdal.model.wunderground;

/** The error that Wunderground puts in a response it could not answer. */
public class Error {

    private String type;
    private String description;

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }
}
