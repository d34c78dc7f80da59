package app.places

import android.content.Context
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.io.File

/**
 * Deferred initializer; caseIndex selects what it builds: 2 the Aeris client, 3 the Foreca client
 * (each a Retrofit that answers with the raw body, over an HTTP cache), 4 the session preferences,
 * 5 the WorldWeatherOnline client.
 */
class LazyStorageFactory(private val context: Context, private val caseIndex: Int) : () -> Any {

    override fun invoke(): Any = when (caseIndex) {
        2 -> retrofit(baseUrl("https://api.aerisapi.com/", "aeris"))
        3 -> retrofit(baseUrl("https://pfa.foreca.com/", "foreca"))
        4 -> context.getSharedPreferences("session", Context.MODE_PRIVATE)
        5 -> retrofit(baseUrl("https://api.worldweatheronline.com/premium/v1/", "wwo"))
        else -> throw IllegalArgumentException("case $caseIndex")
    }

    private fun retrofit(baseUrl: String): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(OkHttpClient.Builder().cache(sharedCache(File(context.cacheDir, "http_cache"))).build())
        .addConverterFactory(ScalarsConverterFactory.create())
        .build()

    companion object {
        @Volatile
        private var httpCache: Cache? = null

        private fun sharedCache(dir: File): Cache =
            httpCache ?: synchronized(this) {
                httpCache ?: Cache(dir, 10L * 1024 * 1024).also { httpCache = it }
            }

        /**
         * The one setting for the weather servers: when the system property weather.server holds
         * a base URL (a local stand-in server), each provider is reached at <base>/<name>/;
         * otherwise at its own host.
         */
        @JvmStatic
        fun baseUrl(host: String, name: String): String =
            System.getProperty("weather.server")?.let { it.trimEnd('/') + "/" + name + "/" } ?: host
    }
}
