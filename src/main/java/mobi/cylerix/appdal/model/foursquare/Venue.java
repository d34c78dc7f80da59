package mobi.cylerix.appdal.model.foursquare;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model for one venue; the JSON keys in SerializedName must not change, while the Java field
 * names can.
 */
public class Venue {

    /**
     * Boolean fields are boxed, so each has three states: true, false, or null when the key is
     * absent.
     */
    @SerializedName("allowMenuUrlEdit")
    @Expose
    private Boolean allowMenuUrlEdit;
    @SerializedName("beenHere")
    @Expose
    private BeenHere beenHere;
    /**
     * Starts empty, but an explicit JSON null for categories replaces it with null.
     */
    @SerializedName("categories")
    @Expose
    private List<Category> categories = new ArrayList<Category>();
    @SerializedName("contact")
    @Expose
    private Contact contact;
    @SerializedName("hasPerk")
    @Expose
    private Boolean hasPerk;
    @SerializedName("hereNow")
    @Expose
    private HereNow hereNow;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("location")
    @Expose
    private Location location;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("referralId")
    @Expose
    private String referralId;
    @SerializedName("specials")
    @Expose
    private Specials specials;
    @SerializedName("stats")
    @Expose
    private Stats stats;
    @SerializedName("url")
    @Expose
    private String url;
    /**
     * Untyped list, so Gson fills it with its generic maps and lists rather than model objects.
     */
    @SerializedName("venueChains")
    @Expose
    private List<Object> venueChains = new ArrayList<Object>();
    @SerializedName("venueRatingBlacklisted")
    @Expose
    private Boolean venueRatingBlacklisted;
    @SerializedName("verified")
    @Expose
    private Boolean verified;

    /**
     *
     * @return
     * The allowMenuUrlEdit
     */
    public Boolean getAllowMenuUrlEdit() {
        return allowMenuUrlEdit;
    }

    /**
     *
     * @return
     * The beenHere
     */
    public BeenHere getBeenHere() {
        return beenHere;
    }

    /**
     *
     * @return
     * The categories
     */
    public List<Category> getCategories() {
        // Returns the live list, so changes made through it change this venue.
        return categories;
    }

    /**
     *
     * @return
     * The contact
     */
    public Contact getContact() {
        return contact;
    }

    /**
     *
     * @return
     * The hasPerk
     */
    public Boolean getHasPerk() {
        return hasPerk;
    }

    /**
     *
     * @return
     * The hereNow
     */
    public HereNow getHereNow() {
        return hereNow;
    }

    /**
     *
     * @return
     * The id
     */
    public String getId() {
        return id;
    }

    /**
     *
     * @return
     * The location
     */
    public Location getLocation() {
        return location;
    }

    /**
     *
     * @return
     * The name
     */
    public String getName() {
        return name;
    }

    /**
     *
     * @return
     * The referralId
     */
    public String getReferralId() {
        return referralId;
    }

    /**
     *
     * @return
     * The specials
     */
    public Specials getSpecials() {
        return specials;
    }

    /**
     *
     * @return
     * The stats
     */
    public Stats getStats() {
        return stats;
    }

    /**
     *
     * @return
     * The url
     */
    public String getUrl() {
        return url;
    }

    /**
     *
     * @return
     * The venueChains
     */
    public List<Object> getVenueChains() {
        return venueChains;
    }

    /**
     *
     * @return
     * The venueRatingBlacklisted
     */
    public Boolean getVenueRatingBlacklisted() {
        return venueRatingBlacklisted;
    }

    /**
     *
     * @return
     * The verified
     */
    public Boolean getVerified() {
        return verified;
    }

    /**
     *
     * @param allowMenuUrlEdit
     * The allowMenuUrlEdit
     */
    public void setAllowMenuUrlEdit(Boolean allowMenuUrlEdit) {
        this.allowMenuUrlEdit = allowMenuUrlEdit;
    }

    /**
     *
     * @param beenHere
     * The beenHere
     */
    public void setBeenHere(BeenHere beenHere) {
        this.beenHere = beenHere;
    }

    /**
     *
     * @param categories
     * The categories
     */
    public void setCategories(List<Category> categories) {
        // Stores the given reference as is, null included, which undoes the empty default.
        this.categories = categories;
    }

    /**
     *
     * @param contact
     * The contact
     */
    public void setContact(Contact contact) {
        this.contact = contact;
    }

    /**
     *
     * @param hasPerk
     * The hasPerk
     */
    public void setHasPerk(Boolean hasPerk) {
        this.hasPerk = hasPerk;
    }

    /**
     *
     * @param hereNow
     * The hereNow
     */
    public void setHereNow(HereNow hereNow) {
        this.hereNow = hereNow;
    }

    /**
     *
     * @param id
     * The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     *
     * @param location
     * The location
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     *
     * @param name
     * The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     *
     * @param referralId
     * The referralId
     */
    public void setReferralId(String referralId) {
        this.referralId = referralId;
    }

    /**
     *
     * @param specials
     * The specials
     */
    public void setSpecials(Specials specials) {
        this.specials = specials;
    }

    /**
     *
     * @param stats
     * The stats
     */
    public void setStats(Stats stats) {
        this.stats = stats;
    }

    /**
     *
     * @param url
     * The url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     *
     * @param venueChains
     * The venueChains
     */
    public void setVenueChains(List<Object> venueChains) {
        this.venueChains = venueChains;
    }

    /**
     *
     * @param venueRatingBlacklisted
     * The venueRatingBlacklisted
     */
    public void setVenueRatingBlacklisted(Boolean venueRatingBlacklisted) {
        this.venueRatingBlacklisted = venueRatingBlacklisted;
    }

    /**
     *
     * @param verified
     * The verified
     */
    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

}
