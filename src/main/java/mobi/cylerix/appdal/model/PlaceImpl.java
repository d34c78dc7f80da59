/*
 * A place whose type and provider are fixed once it is built, while the name can be rewritten by
 * IPlace's name functions. The empty constructor leaves all three null.
 */
package mobi.cylerix.appdal.model;

public class PlaceImpl implements IPlace {

    protected String name;
    protected String type;
    protected PlaceProviderType provider;

    public PlaceImpl() {
    }

    public PlaceImpl(String name, String type, PlaceProviderType provider) {
        this.name = name;
        this.type = type;
        this.provider = provider;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public PlaceProviderType getProvider() {
        return provider;
    }
}
