/*
 * Runs one of several deferred setups, casting the held target to the type its case number
 * expects. Cases 1 to 3 create a Retrofit service interface from the target's lazily built
 * Retrofit. Cases 8 and 9 build a FirestorePagingSource from a view model's query, type and badge
 * controller, store it on that view model and return it. Any other case throws
 * IllegalArgumentException, and a target of another type throws ClassCastException.
 */
package app.places

import app.weather.api.KeyedForecastApi
import app.weather.api.LatLngWeatherApi
import app.weather.api.TokenWeatherApi
import forecast.AerisWeatherDataSource
import forecast.DarkSkyDataSource
import forecast.ForecastClient
import retrofit2.Retrofit
import feed.FirestorePagingSource
import mobi.cylerix.photoweather.viewmodels.ActivityListViewModel
import mobi.cylerix.photoweather.viewmodels.PostsViewModel

// Deferred initializer; caseIndex selects which one runs.
internal class ServiceLocatorThunk(
    private val target: Any,
    private val caseIndex: Int
) : (() -> Any) {
    override fun invoke(): Any {
        return when (caseIndex) {
            // Reading value builds the lazy Retrofit if it does not exist yet, and each call
            // creates a new service proxy.
            1 -> ((target as AerisWeatherDataSource).client.value as Retrofit).create(LatLngWeatherApi::class.java)

            2 -> ((target as DarkSkyDataSource).configLazy.value as Retrofit).create(KeyedForecastApi::class.java)

            3 -> ((target as ForecastClient).contextLazy.value as Retrofit).create(TokenWeatherApi::class.java)

            8 -> {
                val activityListViewModel = target as ActivityListViewModel
                val query = activityListViewModel.activityQuery
                val activityType = activityListViewModel.activityType
                val repository = activityListViewModel.badgeController

                val firestorePagingSource = FirestorePagingSource(query, activityType, repository)
                // The source is stored on the view model before it is returned, so the view model
                // and the caller share one instance.
                activityListViewModel.activityLoader = firestorePagingSource

                return firestorePagingSource
            }

            9 -> {
                val postsViewModel = target as PostsViewModel
                val query = postsViewModel.postsQuery
                val feedType = postsViewModel.feedType
                val repository = postsViewModel.badgeController
                val firestorePagingSource =
                    FirestorePagingSource(query, feedType, repository)
                val startTime = postsViewModel.startTime
                val endTime = postsViewModel.endTime
                val searchTerm = postsViewModel.sourceAppFilter
                // The view model's start time, end time and source-app filter are copied onto the
                // source before it is stored or returned, so the view model's later changes to
                // these fields do not reach it.
                firestorePagingSource.latestTimestamp = startTime
                firestorePagingSource.oldestTimestamp = endTime
                firestorePagingSource.sourceAppFilter = searchTerm

                postsViewModel.postsPager = firestorePagingSource
                firestorePagingSource
            }

            else -> throw IllegalArgumentException("case $caseIndex")
        }
    }
}
