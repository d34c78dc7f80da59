package home

/** The activity whose device location drives the weather (AppHost and MainActivity). */
typealias MainScreen = app.settings.AppHost
