package mobi.cylerix.photoweather.domain.model;

/** The unit a wind speed is shown in. */
public enum WindSpeedUnit {
    KPH,
    MPH,
    MPS,
    KTS,
    BEAUFORT
}
