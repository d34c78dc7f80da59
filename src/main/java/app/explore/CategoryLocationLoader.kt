/*
 * Walks the categories of the adapter's snapshot and, for each visible category with a custom
 * type, starts that type's loader on the main thread. It reads its inputs from the adapter's
 * source, context, locationManager and geocoder fields, which must hold a CategorySnapshot, a
 * HiltContextWrapper, a LocationTracker and a GeocoderWrapper. Geocoding for the local type runs
 * on the IO dispatcher and suspends the loop, while every loader is launched in GlobalScope and so
 * outlives the caller.
 */
package app.explore

import app.dispatch2.HiltContextWrapper
import app.premium.GeocoderWrapper
import app.location.LocationTracker
import utils.JsonUtils
import mobi.cylerix.photoweather.features.social.model.CategorySnapshot

import android.location.Address
import android.location.Geocoder
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

internal class CategoryLocationLoader(private val owner: CategoryAdapter) {

    /**
     * Must be called from a coroutine, and returns once every category has been examined, not when
     * the launched loaders finish.
     */
    suspend fun load() {
        val snapshot = owner.source as CategorySnapshot

        for (category in snapshot.categories) {
            if (category.customCategoryType == null || !category.visible) continue

            val ctx = owner.context as HiltContextWrapper
            val hasLocation = JsonUtils.hasPermission(ctx, "android.permission.ACCESS_FINE_LOCATION") ||
                JsonUtils.hasPermission(ctx, arrayOf("android.permission.ACCESS_COARSE_LOCATION"))
            val type = category.customCategoryType
            val myLocationManager = owner.locationManager as LocationTracker

            // Any type other than these four is skipped without notice.
            when (type) {
                "global" -> GlobalScope.launch(Dispatchers.Main) {
                    GlobalCategoryLoader(owner, category).load()
                }

                "local" -> {
                    // The country comes from the current location, or from the device locale as a fallback.
                    var firstAddress: Address? = null
                    // Geocoding needs permission, an available tracker, a present Geocoder and a
                    // known best location; if any of these fails, firstAddress stays null.
                    if (hasLocation && myLocationManager.available && Geocoder.isPresent()) {
                        val loc = myLocationManager.bestLocation
                        if (loc != null) {
                            val geocoder = owner.geocoder as GeocoderWrapper
                            val addresses = withContext(Dispatchers.IO) {
                                geocoder.fetchAddresses(
                                    loc.latitude, loc.longitude, 1
                                )
                            }
                            // At most one address is requested, and a null or empty list falls
                            // back to the locale values.
                            firstAddress = addresses?.firstOrNull()
                        }
                    }
                    val currentLocale = Locale.getDefault()
                    val country = firstAddress?.countryName ?: currentLocale.displayCountry
                    val code = firstAddress?.countryCode ?: currentLocale.country
                    // The placeholder is replaced in the category object itself, so a later pass
                    // over the same snapshot finds it already filled in.
                    category.name = category.name.replace("{{countryName}}", country)
                    GlobalScope.launch(Dispatchers.Main) {
                        LocalCategoryLoader(owner, category, code).load()
                    }
                }

                "localGPS" -> {
                    // Without permission or a known location, the GPS category is not loaded at
                    // all.
                    if (hasLocation && myLocationManager.available) {
                        val loc = myLocationManager.bestLocation
                        if (loc != null) GlobalScope.launch(Dispatchers.Main) {
                            LocalGpsCategoryLoader(owner, category, loc).load()
                        }
                    }
                }

                "followers" -> {
                    val app = FirebaseApp.getInstance("social")
                    val firebaseUser = FirebaseAuth.getInstance(app).currentUser
                    // With no signed-in user of the social app, this category is skipped and the
                    // loop moves on.
                    if (firebaseUser == null) continue
                    GlobalScope.launch(Dispatchers.Main) {
                        FollowersCategoryLoader(owner, category, firebaseUser).load()
                    }
                }
            }
        }
    }
}
