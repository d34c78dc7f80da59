/*
 * Gson-mapped skin entry: its id comes from the JSON "name" key, alongside a cover value and the
 * aspect-ratio variants read from "aspect_ratios".
 */
package mobi.cylerix.photoweather.domain.pojo;

import com.google.gson.annotations.SerializedName;

public class Skin {

    @SerializedName("name")
    String id;

    @SerializedName("cover")
    String cover;

    @SerializedName("aspect_ratios")
    VariantAspectRatio[] variantAspectRatioArray;

    public String getCover() {
        return cover;
    }

    public String getId() {
        return id;
    }

    public VariantAspectRatio[] getVariantAspectRatioArray() {
        return variantAspectRatioArray;
    }
}
