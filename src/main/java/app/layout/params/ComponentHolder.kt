package app.layout.params

import app.di.AppComponent

/** The container that AutoResizeTextView takes its typeface source from. */
interface ComponentHolder {
    val dataSourceComponent: AppComponent
}
