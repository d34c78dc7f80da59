/*
 * Gson-mapped pair of strings read from the "background" and "src" JSON keys.
 */
package mobi.cylerix.photoweather.domain.pojo;

import com.google.gson.annotations.SerializedName;

public class Header {

    @SerializedName("background")
    public String background;

    @SerializedName("src")
    public String src;
}
