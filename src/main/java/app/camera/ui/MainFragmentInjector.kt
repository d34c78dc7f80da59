package app.camera.ui

/** Hilt's injector type for MainFragment: the application container (app.di.AppComponent) is one. */
interface MainFragmentInjector
