/*
 * Gson model of a venue's statistics: counts of check-ins, tips and users, each exposed and mapped
 * by its JSON key.
 */
package mobi.cylerix.appdal.model.foursquare;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Stats {

    /**
     * The counts are boxed Integers that stay null when absent, so check for null before comparing
     * or unboxing them.
     */
    @SerializedName("checkinsCount")
    @Expose
    private Integer checkinsCount;
    @SerializedName("tipCount")
    @Expose
    private Integer tipCount;
    @SerializedName("usersCount")
    @Expose
    private Integer usersCount;

    /**
     *
     * @return
     * The checkinsCount
     */
    public Integer getCheckinsCount() {
        return checkinsCount;
    }

    /**
     *
     * @return
     * The tipCount
     */
    public Integer getTipCount() {
        return tipCount;
    }

    /**
     *
     * @return
     * The usersCount
     */
    public Integer getUsersCount() {
        return usersCount;
    }

    /**
     *
     * @param checkinsCount
     * The checkinsCount
     */
    public void setCheckinsCount(Integer checkinsCount) {
        // Setters store the value as given, null included, with no range check.
        this.checkinsCount = checkinsCount;
    }

    /**
     *
     * @param tipCount
     * The tipCount
     */
    public void setTipCount(Integer tipCount) {
        this.tipCount = tipCount;
    }

    /**
     *
     * @param usersCount
     * The usersCount
     */
    public void setUsersCount(Integer usersCount) {
        this.usersCount = usersCount;
    }
}
