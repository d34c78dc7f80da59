/*
 * Builds each object of the app's dependency graph on request. get() switches on the index fixed
 * at construction and returns the object that index stands for, taking collaborators from the
 * container's other providers and from the application context. Many branches do real work before
 * returning: they open the Room database, parse bundled JSON assets, load Remote Config defaults
 * from an XML resource, restore saved history from a private file, or initialize Firebase apps.
 * The container must hold the providers a branch reads (database, analytics, billing, badges,
 * skins, icons, geocoder) before that index is asked for.
 */
package app.di

import app.ads.AdsRepository
import analytics.api.AnalyticsRegistry
import analytics.api.Marker
import analytics.AppsFlyerAnalyticsAdapter
import analytics.BundleEventHandler
import android.app.NotificationManager
import android.content.Context
import android.location.Geocoder
import android.util.Log
import assetjson.AssetJsonReader
import app.ui.CategoryLoader
import data.DataSource
import com.google.android.gms.common.internal.Preconditions
import firebaseanalytics.FirebaseAnalyticsHelper
import app.frequency.FrequencyCap
import app.frequency.FrequencyCapStore
import icons.WeatherIconResolver
import java.io.IOException
import java.nio.charset.Charset
import java.util.Date
import app.premium.BadgesManager
import app.premium.BillingManager
import app.premium.GeocoderWrapper
import app.premium.SocialBadgeController
import migrations.DatabaseMigrations
import mobi.cylerix.photoweather.overlays.data.Data
import mobi.cylerix.photoweather.overlays.data.SkinDetails
import mobi.cylerix.photoweather.overlays.data.SkinFirebaseData
import mobi.cylerix.photoweather.overlays.data.SkinSetDetails
import mobi.cylerix.photoweather.room.AppDatabase
import app.location.LocationTracker
import app.location.NetworkMonitor
import org.json.JSONException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import places.LocationPresenter
import remoteconfig.RemoteConfigHelper
import app.photo.filters.FilterCatalog
import repository.IconsRepository
import app.photo.filters.SessionStore
import app.photo.filters.SettingsStore
import skins.BitmapCache
import skins.SkinCatalogRepository
import skins.SkinsRepository
import skinindex.SkinFirebaseIndex
import storage.FileStore
import storage.IconsJsonLoader
import telemetry.Analytics
import helpers.ViewModelFactoryHelper
import app.weather.WeatherRepository
import androidx.room.Room
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory
import javax.inject.Provider
import kotlinx.serialization.builtins.ArraySerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import mobi.cylerix.photoweather.R

// Realization of app.di.AppComponent factory methods
class DependencyFactory(@JvmField val container: AppComponent, @JvmField val factoryIndex: Int) : Provider<Any?> {
    /**
     * Nothing is cached here: every call of get() runs its branch again and builds a new object,
     * so any single-instance behaviour has to come from the code that wraps this provider. The
     * unchecked-cast suppression covers the `as` casts on the untyped results of the container's
     * providers.
     */
    @Suppress("UNCHECKED_CAST")
    override fun get(): Any? = when (factoryIndex) {
        // Index 0 and index 6 both return a FactoryProvider built around this same factory. They
        // differ only in the second argument, 0 versus 1, and what that argument selects is
        // decided inside FactoryProvider.
        0 -> FactoryProvider(this, 0)
        1 -> {
            val context = ApplicationContextModule_ProvideContextFactory.provideContext(container.applicationContextModule)
            // The application context goes through Dagger's @Provides null check before it is
            // used, so a null context stops here with a NullPointerException. Later branches
            // repeat this same pair of lines.
            dagger.internal.Preconditions.checkNotNullFromProvides(context)
            WeatherRepository(context)
        }
        2 -> {
            val context = ApplicationContextModule_ProvideContextFactory.provideContext(container.applicationContextModule)
            dagger.internal.Preconditions.checkNotNullFromProvides(context)
            LocationPresenter(context)
        }
        3 -> {
            // The DAO comes from the database instance supplied by appDatabaseProvider. DAOs taken
            // from the same database object share its underlying connection.
            val database = container.appDatabaseProvider.get() as AppDatabase
            val dao = database.daoHolder()
            dagger.internal.Preconditions.checkNotNullFromProvides(dao)
            dao
        }
        4 -> {
            val context = ApplicationContextModule_ProvideContextFactory.provideContext(container.applicationContextModule)
            dagger.internal.Preconditions.checkNotNullFromProvides(context)
            // build() does not open the file yet. The migrations are consulted when the database
            // is first opened, and because this builder sets no destructive fallback, a schema
            // version with no matching migration path makes Room fail at that point.
            val builder = Room.databaseBuilder(context, AppDatabase::class.java, "app_database")
            builder.addMigrations(*DatabaseMigrations.MIGRATIONS)
            builder.build()
        }
        5 -> {
            val database = container.appDatabaseProvider.get() as AppDatabase
            val dao = database.dayInfoDao()
            dagger.internal.Preconditions.checkNotNullFromProvides(dao)
            dao
        }
        6 -> FactoryProvider(this, 1)
        7 -> Teardown()
        8 -> {
            val context = ApplicationContextModule_ProvideContextFactory.provideContext(container.applicationContextModule)
            dagger.internal.Preconditions.checkNotNullFromProvides(context)
            FilterCatalog(context)
        }
        9 -> {
            val context = ApplicationContextModule_ProvideContextFactory.provideContext(container.applicationContextModule)
            dagger.internal.Preconditions.checkNotNullFromProvides(context)
            // The file store is attached as the callback before anything is read, and the restore
            // step below reaches the app context through that callback.
            val store = FrequencyCapStore()
            store.callback = FileStore(context)
            store.addCap(2131363150, FrequencyCap())
            // Reading the callback back into a local lets the null check smart-cast it, even
            // though it was assigned just above.
            val fileStore = store.callback
            if (fileStore != null) {
                // Restore the saved history, if any
                try {
                    val bytes = fileStore.context.openFileInput("frequency_caps_manager_history_60040009").readBytes()
                    if (String(bytes).length > 0) {
                        val serializersModule = Json.Default.serializersModule
                        val keySerializer = Int.serializer()
                        serializersModule.getContextual(Date::class)
                        throw NullPointerException()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            store
        }
        10 -> {
            val context = ApplicationContextModule_ProvideContextFactory.provideContext(container.applicationContextModule)
            dagger.internal.Preconditions.checkNotNullFromProvides(context)
            val firebase = container.firebaseAnalyticsHelperProvider.get() as FirebaseAnalyticsHelper
            // The registry maps string keys to event handlers, and one adapter per key is put in.
            // Under the "firebase" key, an AppsFlyerAnalyticsAdapter is pointed at the
            // FirebaseAnalytics instance of the helper from firebaseAnalyticsHelperProvider.
            AnalyticsRegistry().apply {
                providers.put("firebase", AppsFlyerAnalyticsAdapter().apply {
                    target = firebase.firebaseAnalytics
                })
                providers.put("appsflyer", AppsFlyerAnalyticsAdapter(context))
                providers.put("singular", BundleEventHandler())
                // This writes the new registry into a static field as a side effect. Each call of
                // index 10 therefore replaces the registry that Analytics holds globally.
                Analytics.analyticsCenter = this
            }
        }
        11 -> {
            val context = ApplicationContextModule_ProvideContextFactory.provideContext(container.applicationContextModule)
            dagger.internal.Preconditions.checkNotNullFromProvides(context)
            FirebaseAnalyticsHelper(context)
        }
        12 -> {
            val context = ApplicationContextModule_ProvideContextFactory.provideContext(container.applicationContextModule)
            dagger.internal.Preconditions.checkNotNullFromProvides(context)
            val firebaseApp = container.firebaseAppProvider.get()
            // The defaults map is filled from the XML resource and then handed to this helper's
            // remoteConfig.
            RemoteConfigHelper(null).apply {
                // Load defaults from XML
                val defaults = HashMap<String, String>()
                try {
                    val resources = context.resources
                    // When resources are missing, the error is logged and an empty defaults map is
                    // still applied below.
                    if (resources == null) {
                        Log.e("FirebaseRemoteConfig", "Could not find the resources of the current context while trying to set defaults from an XML.")
                    } else {
                        // Defaults XML resource
                        val xml = resources.getXml(R.xml.remote_config_defaults)
                        // This runs a pull-parser state machine over the resource. START_TAG
                        // records the open tag. TEXT under "key" or "value" stores that text. The
                        // END_TAG of "entry" commits the pair and resets it. Every END_TAG clears
                        // the open tag, so text between tags is ignored. For example,
                        // <entry><key>a</key><value>1</value></entry> yields defaults["a"] = "1".
                        var eventType = xml.eventType
                        var currentTag: String? = null
                        var key: String? = null
                        var value: String? = null
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            if (eventType == XmlPullParser.START_TAG) {
                                currentTag = xml.name
                            } else {
                                if (eventType == XmlPullParser.END_TAG) {
                                    if (xml.name == "entry") {
                                        // An entry that lacks a key or a value is logged and
                                        // dropped. A repeated key overwrites the earlier value,
                                        // because HashMap.put replaces it.
                                        if (key != null && value != null) defaults.put(key, value)
                                        else Log.w("FirebaseRemoteConfig", "An entry in the defaults XML has an invalid key and/or value tag.")
                                        key = null
                                        value = null
                                    }
                                    currentTag = null
                                } else {
                                    if (eventType == XmlPullParser.TEXT && currentTag != null) {
                                        when (currentTag) {
                                            "key" -> key = xml.text
                                            "value" -> value = xml.text
                                            else -> Log.w("FirebaseRemoteConfig", "Encountered an unexpected tag while parsing the defaults XML.")
                                        }
                                    }
                                }
                            }
                            eventType = xml.next()
                        }
                    }
                } catch (e: XmlPullParserException) {
                    // A parse or read error stops the loop. Pairs committed before the error stay
                    // in the map and are still applied, because setDefaultsAsync runs after the
                    // try block.
                    Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e)
                } catch (e: IOException) {
                    Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e)
                }
                // setDefaultsAsync returns a Task that is not awaited here. The defaults may
                // therefore not be in effect yet when get() returns.
                remoteConfig.setDefaultsAsync(defaults)
            }
        }
        13 -> {
            val context = ApplicationContextModule_ProvideContextFactory.provideContext(container.applicationContextModule)
            dagger.internal.Preconditions.checkNotNullFromProvides(context)
            FirebaseApp.initializeApp(context)
        }
        14 -> {
            val context = ApplicationContextModule_ProvideContextFactory.provideContext(container.applicationContextModule)
            dagger.internal.Preconditions.checkNotNullFromProvides(context)
            val firebaseApp = container.socialFirebaseAppProvider.get()
            // These are in-code defaults for the "social" Remote Config helper. Numbers are stored
            // as Int and are turned into strings in the loop below.
            val socialDefaults = mapOf<String, Any>(
                "social_post_flagging_endpoint" to "",
                "social_imagedatabase_base" to "FIREBASE",
                "explore_map_days_limit" to 5,
                "support_email" to "support@mail.example",
                "cache_time_limit" to 5,
                "page_timeline_init_load_size" to 10,
                "page_timeline_prefetch_distance" to 5,
                "page_timeline_load_size" to 10,
                "page_profile_init_load_size" to 10,
                "page_profile_prefetch_distance" to 5,
                "page_profile_load_size" to 10,
                "page_explore_init_load_size" to 20,
                "page_explore_prefetch_distance" to 10,
                "page_explore_load_size" to 20,
                "page_activity_init_load_size" to 10,
                "page_activity_prefetch_distance" to 5,
                "page_activity_load_size" to 10
            )
            RemoteConfigHelper("social").apply {
                // Load social remote config values from the map as Strings
                val stringDefaults = HashMap<String, String>()
                // Remote Config defaults are applied as strings here. A ByteArray is decoded with
                // the platform default charset, and any other value goes through toString(), so
                // page_explore_load_size 20 becomes "20". None of the listed values is a
                // ByteArray.
                for ((key, value) in socialDefaults) {
                    if (value is ByteArray) {
                        stringDefaults.put(key, String(value, Charset.defaultCharset()))
                    } else {
                        stringDefaults.put(key, value.toString())
                    }
                }
                remoteConfig.setDefaultsAsync(stringDefaults)
            }
        }
        15 -> {
            val context = ApplicationContextModule_ProvideContextFactory.provideContext(container.applicationContextModule)
            dagger.internal.Preconditions.checkNotNullFromProvides(context)
            val projectId = ViewModelFactoryHelper.resolve("")
            // If resolve gives an empty result, the application id falls back to the google_app_id
            // string resource. The API key below does the same with google_api_key. If both
            // sources are empty, checkNotEmpty throws IllegalArgumentException with the given
            // message.
            val applicationId = ViewModelFactoryHelper.resolve("").ifEmpty { context.getString(R.string.google_app_id) }
            Preconditions.checkNotEmpty(applicationId, "ApplicationId must be set.")
            val apiKey = ViewModelFactoryHelper.resolve("").ifEmpty { context.getString(R.string.google_api_key) }
            Preconditions.checkNotEmpty(apiKey, "ApiKey must be set.")
            // The database URL, storage bucket and sender id are passed on exactly as resolve
            // returns them. Unlike the application id and API key, they have no resource fallback
            // and no emptiness check.
            val databaseUrl = ViewModelFactoryHelper.resolve("")
            val storageBucket = ViewModelFactoryHelper.resolve("")
            val gcmSenderId = ViewModelFactoryHelper.resolve("")
            val firebaseOptions = FirebaseOptions.Builder().setApplicationId(applicationId).setApiKey(apiKey).setDatabaseUrl(databaseUrl)
                .setGcmSenderId(gcmSenderId).setStorageBucket(storageBucket).setProjectId(projectId).build()
            // This registers a second, named FirebaseApp alongside the default app from index 13.
            // FirebaseApp rejects a name that already exists, so a second call of index 15 in the
            // same process throws IllegalStateException.
            FirebaseApp.initializeApp(context, firebaseOptions, "social")
        }
        16 -> {
            val context = ApplicationContextModule_ProvideContextFactory.provideContext(container.applicationContextModule)
            dagger.internal.Preconditions.checkNotNullFromProvides(context)
            // The controller gets whatever instance badgesRepoProvider returns. Whether it shares
            // that instance with other users depends on that provider.
            val badgesRepo = container.badgesRepoProvider.get() as BadgesManager
            SocialBadgeController(context, badgesRepo)
        }
        17 -> {
            val context = ApplicationContextModule_ProvideContextFactory.provideContext(container.applicationContextModule)
            dagger.internal.Preconditions.checkNotNullFromProvides(context)
            BadgesManager(context)
        }
        18 -> {
            val context = ApplicationContextModule_ProvideContextFactory.provideContext(container.applicationContextModule)
            dagger.internal.Preconditions.checkNotNullFromProvides(context)
            // The ads repository needs both the analytics object (used as a Marker) and the
            // billing manager. Billing also takes the analytics object, as index 19 shows.
            val analyticsCenter = container.analyticsCenterProvider.get() as Marker
            val billing = container.billingProvider.get() as BillingManager
            AdsRepository(context, analyticsCenter, billing)
        }
        19 -> {
            val context = ApplicationContextModule_ProvideContextFactory.provideContext(container.applicationContextModule)
            dagger.internal.Preconditions.checkNotNullFromProvides(context)
            val analyticsCenter = container.analyticsCenterProvider.get() as Marker
            BillingManager(context, analyticsCenter)
        }
        20 -> {
            val context = ApplicationContextModule_ProvideContextFactory.provideContext(container.applicationContextModule)
            dagger.internal.Preconditions.checkNotNullFromProvides(context)
            NetworkMonitor(context)
        }
        21 -> {
            val context = ApplicationContextModule_ProvideContextFactory.provideContext(container.applicationContextModule)
            dagger.internal.Preconditions.checkNotNullFromProvides(context)
            LocationTracker(context)
        }
        22 -> {
            val context = ApplicationContextModule_ProvideContextFactory.provideContext(container.applicationContextModule)
            dagger.internal.Preconditions.checkNotNullFromProvides(context)
            SettingsStore(context)
        }
        23 -> {
            // The wrapper uses the Geocoder supplied by geocoderProvider instead of creating its
            // own.
            val geocoder = container.geocoderProvider.get() as Geocoder
            GeocoderWrapper(geocoder)
        }
        24 -> {
            val context = ApplicationContextModule_ProvideContextFactory.provideContext(container.applicationContextModule)
            dagger.internal.Preconditions.checkNotNullFromProvides(context)
            // Geocoder(Context) uses the device's default Locale for its results.
            Geocoder(context)
        }
        25 -> {
            val context = ApplicationContextModule_ProvideContextFactory.provideContext(container.applicationContextModule)
            dagger.internal.Preconditions.checkNotNullFromProvides(context)
            // The bundled id list is parsed into two lookup maps. There is no try block here, so a
            // missing asset (IOException) or malformed JSON (SerializationException) propagates
            // out of get().
            SkinFirebaseIndex().apply {
                // Parse JSON and write to fields
                val assets = context.assets
                val json = Json.Default
                val bytes = assets.open("overlays/firebase_ids.json").readBytes()
                val text = String(bytes)
                // String(bytes) decodes with the platform default charset, which is UTF-8 on
                // Android.
                val skinFirebaseData = json.decodeFromString(ArraySerializer(SkinFirebaseData::class, SkinFirebaseData.serializer()), text)
                // associateBy keeps the last element for each key. If two entries share a name,
                // byName holds the later one, while byId still holds both if their ids differ.
                byId.putAll(skinFirebaseData.associateBy { it.id })
                byName.putAll(skinFirebaseData.associateBy { it.name })
            }
        }
        26 -> {
            val context = ApplicationContextModule_ProvideContextFactory.provideContext(container.applicationContextModule)
            dagger.internal.Preconditions.checkNotNullFromProvides(context)
            val skinsSets = container.skinsSetsProvider.get() as BitmapCache
            val skins = container.skinsProvider.get() as SkinsRepository
            // The catalog is built from the skin sets and skins providers plus an asset reader.
            // Its data list is then filled from struct.json in file order, with duplicates kept,
            // since items are appended to a list and not keyed.
            SkinCatalogRepository(skinsSets, skins, AssetJsonReader(context)).apply {
                // Parse JSON and write to field
                val assets = context.assets
                val bytes = assets.open("overlays/struct.json").readBytes()
                val json = Json.Default
                val text = String(bytes)
                val items = json.decodeFromString(ListSerializer(Data.serializer()), text)
                data.addAll(items)
            }
        }
        27 -> {
            val context = ApplicationContextModule_ProvideContextFactory.provideContext(container.applicationContextModule)
            dagger.internal.Preconditions.checkNotNullFromProvides(context)
            BitmapCache().apply {
                // Parse JSON and write to field
                val assets = context.assets
                val bytes = assets.open("overlays/skins_sets.json").readBytes()
                val json = Json.Default
                val text = String(bytes)
                val setList = json.decodeFromString(ListSerializer(SkinSetDetails.serializer()), text)
                // Skin sets are keyed by id, and a repeated id keeps the last entry in
                // skins_sets.json.
                skinSets.putAll(setList.associateBy { it.id })
            }
        }
        28 -> {
            val context = ApplicationContextModule_ProvideContextFactory.provideContext(container.applicationContextModule)
            dagger.internal.Preconditions.checkNotNullFromProvides(context)
            SkinsRepository().apply {
                // Parse JSON and write to field
                val assets = context.assets
                val bytes = assets.open("overlays/skins.json").readBytes()
                val json = Json.Default
                val text = String(bytes)
                val skinList = json.decodeFromString(ListSerializer(SkinDetails.serializer()), text)
                // Skins are keyed by id in the same way, and the later entry wins on a duplicate
                // id.
                this.skins.putAll(skinList.associateBy { it.id })
            }
        }
        29 -> {
            val context = ApplicationContextModule_ProvideContextFactory.provideContext(container.applicationContextModule)
            dagger.internal.Preconditions.checkNotNullFromProvides(context)
            CategoryLoader(context).apply {
                // Categories are loaded right away during construction, so this work is done on
                // every call of index 29.
                loadCategories(false)
            }
        }
        30 -> {
            val context = ApplicationContextModule_ProvideContextFactory.provideContext(container.applicationContextModule)
            dagger.internal.Preconditions.checkNotNullFromProvides(context)
            val iconsRepository = container.iconsRepositoryProvider.get() as IconsRepository
            WeatherIconResolver(context, iconsRepository)
        }
        31 -> {
            val context = ApplicationContextModule_ProvideContextFactory.provideContext(container.applicationContextModule)
            dagger.internal.Preconditions.checkNotNullFromProvides(context)
            IconsRepository().apply {
                // icons starts as an empty map, so a failed load leaves it empty and never unset.
                // Only IOException and JSONException are caught here; any other exception from
                // load() propagates out of get().
                icons = HashMap()
                val loader = IconsJsonLoader(context)
                // Keep the empty map when the icons JSON cannot be read
                try {
                    icons = loader.load()
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
        32 -> {
            val context = ApplicationContextModule_ProvideContextFactory.provideContext(container.applicationContextModule)
            dagger.internal.Preconditions.checkNotNullFromProvides(context)
            SessionStore(context)
        }
        33 -> {
            val database = container.appDatabaseProvider.get() as AppDatabase
            // Indices 3, 5, 33 and 34 each take a different DAO from the same database provider.
            // Each goes through the same @Provides null check.
            val dao = database.singleDaoHolder()
            dagger.internal.Preconditions.checkNotNullFromProvides(dao)
            dao
        }
        34 -> {
            val database = container.appDatabaseProvider.get() as AppDatabase
            val dao = database.singleDaoHolderAlt()
            dagger.internal.Preconditions.checkNotNullFromProvides(dao)
            dao
        }
        // DataSource needs no context or other dependencies.
        35 -> DataSource()
        36 -> {
            val context = ApplicationContextModule_ProvideContextFactory.provideContext(container.applicationContextModule)
            dagger.internal.Preconditions.checkNotNullFromProvides(context)
            // If the service lookup returns null, the cast to the non-null NotificationManager
            // type throws. The Context.NOTIFICATION_SERVICE lookup works only when the context is
            // from the Android platform.
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        else -> throw AssertionError(factoryIndex)
    }
}
