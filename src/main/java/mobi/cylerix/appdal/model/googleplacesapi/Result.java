package mobi.cylerix.appdal.model.googleplacesapi;

import java.util.List;

/** One place of a Places nearby-search answer. */
public class Result {

    private String name;
    private List<String> types;

    public String getName() {
        return name;
    }

    public List<String> getTypes() {
        return types;
    }
}
