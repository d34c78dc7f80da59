package app.di

import app.ads.AdsRepository
import analytics.api.AnalyticsRegistry
import analytics.api.Marker
import analytics.AppsFlyerAnalyticsAdapter
import analytics.BundleEventHandler
import android.app.NotificationManager
import android.location.Geocoder
import android.util.Log
import assetjson.AssetJsonReader
import app.ui.CategoryLoader
import com.google.android.gms.common.internal.Preconditions
import firebaseanalytics.FirebaseAnalyticsHelper
import frequencycap.FrequencyCap
import app.frequency.FrequencyCapStore
import iconresolver.WeatherIconResolver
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
import skincatalog.BitmapCache
import skincatalog.SkinCatalogRepository
import skincatalog.SkinsRepository
import skinindex.SkinFirebaseIndex
import storage.FileStore
import storage.IconsJsonLoader
import telemetry.Analytics
import helpers.ViewModelFactoryHelper
import app.weather.WeatherRepository

// Realization of app.di.AppComponent factory methods
class DependencyFactory(@JvmField val container: AppComponent, @JvmField val factoryIndex: Int) : ob.a_2<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun get(): Any? = when (factoryIndex) {
        0 -> FactoryProvider(this, 0)
        1 -> {
            val context = container.applicationContextModule.b
            pe.k_2.g(context)
            WeatherRepository(context)
        }
        2 -> {
            val context = container.applicationContextModule.b
            pe.k_2.g(context)
            LocationPresenter(context)
        }
        3 -> {
            val database = container.appDatabaseProvider.get() as AppDatabase
            val dao = database.daoHolder()
            pe.k_2.g(dao)
            dao
        }
        4 -> {
            val context = container.applicationContextModule.b
            pe.k_2.g(context)
            val builder = W.g_2.q(context, AppDatabase::class.java, "app_database")
            builder.a(DatabaseMigrations.MIGRATIONS)
            builder.b() as AppDatabase
        }
        5 -> {
            val database = container.appDatabaseProvider.get() as AppDatabase
            val dao = database.dayInfoDao()
            pe.k_2.g(dao)
            dao
        }
        6 -> FactoryProvider(this, 1)
        7 -> Teardown()
        8 -> {
            val context = container.applicationContextModule.b
            pe.k_2.g(context)
            FilterCatalog(context)
        }
        9 -> {
            val context = container.applicationContextModule.b
            pe.k_2.g(context)
            val store = FrequencyCapStore()
            store.callback = FileStore(context)
            store.addCap(2131363150, FrequencyCap())
            val fileStore = store.callback
            if (fileStore != null) {
                // Restore the saved history, if any
                try {
                    val bytes = com.facebook.applinks.b.w(fileStore.context.openFileInput("frequency_caps_manager_history_60040009"))
                    if (String(bytes).length > 0) {
                        val serializersModule = fc.c_2.d.b
                        val keySerializer = ec.G_2.a
                        W2.i_2.k(serializersModule, Date::class)
                        throw NullPointerException()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            store
        }
        10 -> {
            val context = container.applicationContextModule.b
            pe.k_2.g(context)
            val firebase = container.firebaseAnalyticsHelperProvider.get() as FirebaseAnalyticsHelper
            AnalyticsRegistry().apply {
                providers.put("firebase", AppsFlyerAnalyticsAdapter().apply {
                    target = firebase.firebaseAnalytics
                })
                providers.put("appsflyer", AppsFlyerAnalyticsAdapter(context))
                providers.put("singular", BundleEventHandler())
                Analytics.analyticsCenter = this
            }
        }
        11 -> {
            val context = container.applicationContextModule.b
            pe.k_2.g(context)
            FirebaseAnalyticsHelper(context)
        }
        12 -> {
            val context = container.applicationContextModule.b
            pe.k_2.g(context)
            val firebaseApp = container.firebaseAppProvider.get()
            RemoteConfigHelper(null).apply {
                // Load defaults from XML
                val configContext = remoteConfig.a
                val defaults = HashMap<String, String>()
                try {
                    val resources = configContext.resources
                    if (resources == null) {
                        Log.e("FirebaseRemoteConfig", "Could not find the resources of the current context while trying to set defaults from an XML.")
                    } else {
                        // Defaults XML resource
                        val xml = resources.getXml(2132148237)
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
                } catch (e3: XmlPullParserException) {
                    Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e3)
                } catch (e8: IOException) {
                    Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e8)
                }
                remoteConfig.g(defaults)
            }
        }
        13 -> {
            val context = container.applicationContextModule.b
            pe.k_2.g(context)
            C7.j_2.j(context)
        }
        14 -> {
            val context = container.applicationContextModule.b
            pe.k_2.g(context)
            val firebaseApp = container.socialFirebaseAppProvider.get()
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
                for ((key, value) in socialDefaults) {
                    if (value is ByteArray) {
                        stringDefaults.put(key, String(value, Charset.defaultCharset()))
                    } else {
                        stringDefaults.put(key, value.toString())
                    }
                }
                remoteConfig.g(stringDefaults)
            }
        }
        15 -> {
            val context = container.applicationContextModule.b
            pe.k_2.g(context)
            val projectId = ViewModelFactoryHelper.resolve("")
            val applicationId = ViewModelFactoryHelper.resolve("")
            Preconditions.f(applicationId, "ApplicationId must be set.")
            val apiKey = ViewModelFactoryHelper.resolve("")
            Preconditions.f(apiKey, "ApiKey must be set.")
            val databaseUrl = ViewModelFactoryHelper.resolve("")
            val storageBucket = ViewModelFactoryHelper.resolve("")
            val gcmSenderId = ViewModelFactoryHelper.resolve("")
            val firebaseOptions = C7.m(applicationId, apiKey, databaseUrl, null, gcmSenderId, storageBucket, projectId)
            C7.j_2.i(firebaseOptions, context, "social")
        }
        16 -> {
            val context = container.applicationContextModule.b
            pe.k_2.g(context)
            val badgesRepo = container.badgesRepoProvider.get() as BadgesManager
            SocialBadgeController(context, badgesRepo)
        }
        17 -> {
            val context = container.applicationContextModule.b
            pe.k_2.g(context)
            BadgesManager(context)
        }
        18 -> {
            val context = container.applicationContextModule.b
            pe.k_2.g(context)
            val analyticsCenter = container.analyticsCenterProvider.get() as Marker
            val billing = container.billingProvider.get() as BillingManager
            AdsRepository(context, analyticsCenter, billing)
        }
        19 -> {
            val context = container.applicationContextModule.b
            pe.k_2.g(context)
            val analyticsCenter = container.analyticsCenterProvider.get() as Marker
            BillingManager(context, analyticsCenter)
        }
        20 -> {
            val context = container.applicationContextModule.b
            pe.k_2.g(context)
            NetworkMonitor(context)
        }
        21 -> {
            val context = container.applicationContextModule.b
            pe.k_2.g(context)
            LocationTracker(context)
        }
        22 -> {
            val context = container.applicationContextModule.b
            pe.k_2.g(context)
            SettingsStore(context)
        }
        23 -> {
            val geocoder = container.geocoderProvider.get() as Geocoder
            GeocoderWrapper(geocoder)
        }
        24 -> {
            val context = container.applicationContextModule.b
            pe.k_2.g(context)
            Geocoder(context)
        }
        25 -> {
            val context = container.applicationContextModule.b
            pe.k_2.g(context)
            SkinFirebaseIndex().apply {
                // Parse JSON and write to fields
                val assets = context.assets
                val json = fc.c_2.d
                val bytes = com.facebook.applinks.b.w(assets.open("overlays/firebase_ids.json"))
                val text = String(bytes)
                val skinFirebaseData = json.b(text, ec.X_2(SkinFirebaseData::class, SkinFirebaseData.serializer())) as Array<SkinFirebaseData>
                byId.putAll(skinFirebaseData.associateBy { it.id })
                byName.putAll(skinFirebaseData.associateBy { it.name })
            }
        }
        26 -> {
            val context = container.applicationContextModule.b
            pe.k_2.g(context)
            val skinsSets = container.skinsSetsProvider.get() as BitmapCache
            val skins = container.skinsProvider.get() as SkinsRepository
            SkinCatalogRepository(skinsSets, skins, AssetJsonReader(context)).apply {
                // Parse JSON and write to field
                val assets = context.assets
                val bytes = com.facebook.applinks.b.w(assets.open("overlays/struct.json"))
                val json = fc.c_2.d
                val text = String(bytes)
                val items = json.b(text, ec.c_2(Data.serializer())) as ArrayList<Data>
                data.addAll(items)
            }
        }
        27 -> {
            val context = container.applicationContextModule.b
            pe.k_2.g(context)
            BitmapCache().apply {
                // Parse JSON and write to field
                val assets = context.assets
                val bytes = com.facebook.applinks.b.w(assets.open("overlays/skins_sets.json"))
                val json = fc.c_2.d
                val text = String(bytes)
                val setList = json.b(text, ec.c_2(SkinSetDetails.serializer())) as ArrayList<SkinSetDetails>
                skinSets.putAll(setList.associateBy { it.id })
            }
        }
        28 -> {
            val context = container.applicationContextModule.b
            pe.k_2.g(context)
            SkinsRepository().apply {
                // Parse JSON and write to field
                val assets = context.assets
                val bytes = com.facebook.applinks.b.w(assets.open("overlays/skins.json"))
                val json = fc.c_2.d
                val text = String(bytes)
                val skinList = json.b(text, ec.c_2(SkinDetails.serializer())) as ArrayList<SkinDetails>
                this.skins.putAll(skinList.associateBy { it.id })
            }
        }
        29 -> {
            val context = container.applicationContextModule.b
            pe.k_2.g(context)
            CategoryLoader(context).apply {
                loadCategories(false)
            }
        }
        30 -> {
            val context = container.applicationContextModule.b
            pe.k_2.g(context)
            val iconsRepository = container.iconsRepositoryProvider.get() as IconsRepository
            WeatherIconResolver(context, iconsRepository)
        }
        31 -> {
            val context = container.applicationContextModule.b
            pe.k_2.g(context)
            IconsRepository().apply {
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
            val context = container.applicationContextModule.b
            pe.k_2.g(context)
            SessionStore(context)
        }
        33 -> {
            val database = container.appDatabaseProvider.get() as AppDatabase
            val dao = database.singleDaoHolder()
            pe.k_2.g(dao)
            dao
        }
        34 -> {
            val database = container.appDatabaseProvider.get() as AppDatabase
            val dao = database.singleDaoHolderAlt()
            pe.k_2.g(dao)
            dao
        }
        35 -> DataSource()
        36 -> {
            val context = container.applicationContextModule.b
            pe.k_2.g(context)
            context.getSystemService("notification") as NotificationManager
        }
        else -> throw AssertionError(factoryIndex)
    }
}
