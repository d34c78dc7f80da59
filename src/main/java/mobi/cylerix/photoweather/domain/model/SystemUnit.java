package mobi.cylerix.photoweather.domain.model;

/** The system of units that text forecasts and heights are shown in. */
public enum SystemUnit {
    METRIC,
    IMPERIAL
}
