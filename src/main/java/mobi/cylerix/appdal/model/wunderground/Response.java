/*
 * Wunderground's response block; its error is null when the answer has none.
 */
package mobi.cylerix.appdal.model.wunderground;

public class Response {

    private Error error;

    public Error getError() {
        return error;
    }
}
