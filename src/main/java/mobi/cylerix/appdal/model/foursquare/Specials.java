package mobi.cylerix.appdal.model.foursquare;

/** A venue's specials in a Foursquare answer, as Gson reads it (no member is read yet). */
public class Specials {
}
