/*
 * Turns the skins stored for one skin set and ratio into PageData pages for the pager. The
 * favorites repository comes from the application at construction, which requires the activity's
 * application context to be a WeatherShotApplication. Each page builds its Bundle from the
 * activity's intent at the moment it is read.
 */
package mobi.cylerix.photoweather.viewpager

import android.app.Activity
import android.os.Bundle

import mobi.cylerix.photoweather.application.WeatherShotApplication
import mobi.cylerix.photoweather.data.repository.skinsets.SkinSetsRepository
import mobi.cylerix.photoweather.fragments.skincatalog.data.FavoritesRepository

class DataRepository(
    private val skinSetsRepository: SkinSetsRepository,
    activity: Activity
) {
    val favoritesRepository: FavoritesRepository

    val activity = activity

    init {
        val app = activity.applicationContext as WeatherShotApplication
        favoritesRepository = app.getFavoritesRepository()
    }

    /**
     * This list is reused: each getPageDataList call clears and refills it and returns the same
     * instance, so a list returned earlier changes when a new one is requested.
     */
    val data = mutableListOf<PageData>()

    fun getPageDataList(
        skinSetIndex: Int,
        ratio: String
    ): List<PageData> {
        data.clear()
        val skins = skinSetsRepository
            .getSkinsBySkinSetIndexAndRatio(
                skinSetIndex, ratio)

        val skinSets = skins.map { skin ->
            object : PageData  {
                // Rebuilt on every access. It copies the "user_data" extra into a fresh Bundle, or
                // starts empty when the extra is absent, then adds the background name.
                override val bundle: Bundle
                    get() {
                        val userData = activity.intent
                            .getSerializableExtra("user_data") as UserData?
                        val bundle = userData?.toBundle() ?: Bundle()
                        return bundle.apply {
                            putString("background_name", backgroundName)
                        }
                    }

                override val className: String?
                    get() = skin.className
                override val backgroundName: String?
                    get() = skin.backgroundName
                override val arguments: Map<String, Any>?
                    get() = skin.arguments
            }
        }

        data.addAll(skinSets)
        return data
    }
}
