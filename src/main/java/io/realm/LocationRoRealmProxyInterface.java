package io.realm;

/**
 * Realm proxy accessor pairs for this model's fields: a location fix's coordinates, accuracy,
 * provider and time.
 */
public interface LocationRoRealmProxyInterface {
    public float realmGet$accuracy();
    public void realmSet$accuracy(float value);
    public double realmGet$latitude();
    public void realmSet$latitude(double value);
    public double realmGet$longitude();
    public void realmSet$longitude(double value);
    public String realmGet$provider();
    public void realmSet$provider(String value);
    public long realmGet$time();
    public void realmSet$time(long value);
}
