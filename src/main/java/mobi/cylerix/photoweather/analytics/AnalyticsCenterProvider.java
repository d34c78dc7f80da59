package mobi.cylerix.photoweather.analytics;

/**
 * Hands on the AnalyticsCenter that events are logged through (the older version's activities and
 * fragments pass it down from the application).
 */
public interface AnalyticsCenterProvider {

    AnalyticsCenter getAnalyticsCenter();
}
