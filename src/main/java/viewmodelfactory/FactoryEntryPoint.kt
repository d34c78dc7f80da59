package viewmodelfactory

/** The entry point that an activity's view-model factory is read from (app.di.ActivityComponentImpl). */
interface FactoryEntryPoint
