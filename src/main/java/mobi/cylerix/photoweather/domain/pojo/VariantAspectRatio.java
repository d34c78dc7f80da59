/*
 * Gson-mapped layout variant of a skin, naming a class, a resource and a background, plus
 * free-form arguments.
 */
package mobi.cylerix.photoweather.domain.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class VariantAspectRatio {

    @SerializedName("name")
    String name;

    @SerializedName("class_name")
    String className;

    @SerializedName("resource_name")
    String resourceName;

    @SerializedName("background_name")
    String backgroundName;

    /**
     * Gson fills an Object-typed map with plain JSON values, so numbers arrive as Double and
     * nested objects as maps.
     */
    @SerializedName("arguments")
    HashMap<String, Object> arguments;

    public HashMap<String, Object> getArguments() {
        return arguments;
    }

    public String getBackgroundName() {
        return backgroundName;
    }

    public String getClassName() {
        return className;
    }

    public String getName() {
        return name;
    }

    public String getResourceName() {
        return resourceName;
    }
}
