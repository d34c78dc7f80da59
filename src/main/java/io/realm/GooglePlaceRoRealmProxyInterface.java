/*
 * Realm realmGet$/realmSet$ accessor pairs for a cached place record storing compressed JSON
 * bytes, expiry and creation dates, and a latitude and longitude.
 */
package io.realm;

import java.util.Date;

public interface GooglePlaceRoRealmProxyInterface {
    public byte[] realmGet$compressedJson();
    public void realmSet$compressedJson(byte[] value);
    public Date realmGet$expired();
    public void realmSet$expired(Date value);
    public Date realmGet$created();
    public void realmSet$created(Date value);
    public double realmGet$latitude();
    public void realmSet$latitude(double value);
    public double realmGet$longitude();
    public void realmSet$longitude(double value);
}
