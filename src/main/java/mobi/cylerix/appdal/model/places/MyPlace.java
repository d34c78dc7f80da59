package mobi.cylerix.appdal.model.places;

import java.util.List;

/** A place as the DAOs store it in JSON: its name, its address (or the kind of address part) and place types. */
public class MyPlace {

    private String name;
    private String address;
    private List<Integer> types;

    public MyPlace(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public List<Integer> getTypes() {
        return types;
    }

    public void setTypes(List<Integer> types) {
        this.types = types;
    }
}
