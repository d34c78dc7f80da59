package core

import analytics.api.AnalyticsRegistry
import android.content.Context
import app.di.AppComponent
import dagger.hilt.internal.GeneratedComponentManager

/** Logs the opening of a notification scenario to the app's "firebase" analytics, under the scenario's name. */
class ScenarioTracker(val context: Context) {
    fun trackScenario(scenario: String) {
        val component = (context.applicationContext as GeneratedComponentManager<*>).generatedComponent() as AppComponent
        (component.analyticsProvider.get() as AnalyticsRegistry).getAnalytics("firebase")?.accept(null, scenario)
    }
}
