package remoteconfig

import javax.inject.Qualifier

/** Qualifiers of the two remote configs: the default app's and the "social" app's. */
object RemoteConfigModule {
    @Qualifier @Retention(AnnotationRetention.BINARY) annotation class Default
    @Qualifier @Retention(AnnotationRetention.BINARY) annotation class Social
}
