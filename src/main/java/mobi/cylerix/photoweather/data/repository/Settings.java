/*
 * Declares the persisted user preferences as getter and setter pairs. They cover measurement
 * units, photo saving and sharing options, logo choices, English-only names and the batch push
 * flag. The interface fixes no storage or defaults; those come from its implementations.
 */
package mobi.cylerix.photoweather.data.repository;

import mobi.cylerix.photoweather.domain.model.SystemUnit;
import mobi.cylerix.photoweather.domain.model.TemperatureUnit;
import mobi.cylerix.photoweather.domain.model.WindSpeedUnit;

public interface Settings {
    SystemUnit getSystemUnits();

    void setSystemUnit(SystemUnit system);

    WindSpeedUnit getWindSpeedUnit();

    void setWindSpeedUnit(WindSpeedUnit windSpeedUnit);

    TemperatureUnit getTemperatureUnit();

    void setTemperatureUnit(TemperatureUnit temperatureUnit);

    boolean isAutoSavePhoto();

    void setAutoSavePhoto(boolean autoSavePhoto);

    boolean isWeatherShotLogoEnabled();

    void setWeathershotLogo(boolean weathershotLogo);

    boolean isCustomLogoEnabled();

    void setCustomLogoEnabled(boolean customLogoEnabled);

    String getCustomLogo();

    void setCustomLogo(String path);

    int getImageSize();

    void setImageSize(int imageSize);

    /**
     * Format and quality travel as a single int, so callers and implementations must agree on how
     * the two are packed into it.
     */
    int getFormatAndQuality();

    void setFormatAndQuality(int formatAndQuality);

    boolean isSaveLocation();

    void setSaveLocation(boolean saveLocation);

    boolean isReadExifInformation();

    void setReadExifInformation(boolean isReadExifInformation);

    boolean isSharingInHd();

    void setSharingInHd(boolean sharingInHd);

    boolean isEnglishNamesOnly();

    void setEnglishNamesOnly(boolean englishNamesOnly);

    boolean isBatchPushEnabled();

    void setBatchPushEnabled(boolean isBatchPushEnabled);
}
