/*
 * Realm proxy accessors for this model: each field gets one realmGet$ getter and one realmSet$
 * setter.
 */
package io.realm;

import java.util.Date;

public interface WorldWeatherOnlineRoRealmProxyInterface {
    public byte[] realmGet$compressedJson();
    public void realmSet$compressedJson(byte[] value);
    public Date realmGet$expired();
    public void realmSet$expired(Date value);
    public Date realmGet$created();
    public void realmSet$created(Date value);
    /**
     * Latitude and longitude are primitive doubles and cannot be null.
     */
    public double realmGet$latitude();
    public void realmSet$latitude(double value);
    public double realmGet$longitude();
    public void realmSet$longitude(double value);
}
