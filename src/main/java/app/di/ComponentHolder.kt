package app.di

/** What ViewModelFactory reads the view-model component's providers from (see AppComponent). */
interface ComponentHolder {
    val component: AppComponent
}
