/*
 * Gson model of a venue's beenHere object. Each field is mapped by its serialized name and marked
 * @Expose, so it is kept by a Gson that skips fields without that annotation.
 */
package mobi.cylerix.appdal.model.foursquare;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BeenHere {

    /**
     * These are boxed types, so they stay null when the key is absent, and unboxing a missing
     * value throws NullPointerException.
     */
    @SerializedName("lastCheckinExpiredAt")
    @Expose
    private Integer lastCheckinExpiredAt;
    /**
     * Null, not false, when the JSON leaves out marked.
     */
    @SerializedName("marked")
    @Expose
    private Boolean marked;
    @SerializedName("unconfirmedCount")
    @Expose
    private Integer unconfirmedCount;

    /**
     * @return The lastCheckinExpiredAt
     */
    public Integer getLastCheckinExpiredAt() {
        return lastCheckinExpiredAt;
    }

    /**
     * @return The marked
     */
    public Boolean getMarked() {
        return marked;
    }

    /**
     * @return The unconfirmedCount
     */
    public Integer getUnconfirmedCount() {
        return unconfirmedCount;
    }

    /**
     * @param lastCheckinExpiredAt The lastCheckinExpiredAt
     */
    public void setLastCheckinExpiredAt(Integer lastCheckinExpiredAt) {
        this.lastCheckinExpiredAt = lastCheckinExpiredAt;
    }

    /**
     * @param marked The marked
     */
    public void setMarked(Boolean marked) {
        this.marked = marked;
    }

    /**
     * @param unconfirmedCount The unconfirmedCount
     */
    public void setUnconfirmedCount(Integer unconfirmedCount) {
        this.unconfirmedCount = unconfirmedCount;
    }
}
