package work

/** Implemented by the Application that configures WorkManager. */
interface ConfigurationProvider
