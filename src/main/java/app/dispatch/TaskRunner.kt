/*
 * Runs a deferred action picked by an integer selector; only selector 18 has a branch, so any
 * other value does nothing. For 18 it fetches a DataViewModel from the activity's view-model store
 * and picks weather data according to the session date. It then sizes a text width on the Lottie1
 * object from the animation view's measured size and updates that object. Last, it registers
 * text-size and text value callbacks for five key paths. The captured values must be, in order, a
 * FragmentActivity, a Lottie1 whose sessionStore is a SessionStore, and a LottieAnimationView.
 */
package app.dispatch

import android.content.Context
import androidx.fragment.app.FragmentActivity
import animation.PropertyCallback
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import androidx.lifecycle.ViewModelProvider
import dates.DateUtils
import java.util.Date
import mobi.cylerix.photoweather.presentation.ui.controller.Lottie1
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import com.airbnb.lottie.model.KeyPath
import app.photo.filters.SessionStore

/**
 * Runs one of several deferred actions, chosen by [selector], on the three captured values.
 */
class TaskRunner(
    @JvmField val primary: Any?,
    @JvmField val secondary: Any?,
    @JvmField val tertiary: Any?,
    @JvmField val selector: Int
) : Runnable {
    /**
     * Each selector casts primary, secondary and tertiary to its own types, so the captured values
     * must match the branch; a mismatch throws ClassCastException. The kinds that nothing built
     * selects stand aside in TaskRunnerLibraryParts.kt.
     */
    override fun run() {
        when (selector) {
            18 -> {
                val context = primary as Context
                // A Context that is not a FragmentActivity throws ClassCastException here.
                val activity = context as FragmentActivity
                val viewModelStore = activity.viewModelStore
                val defaultViewModelProviderFactory = activity.defaultViewModelProviderFactory
                val creationExtras = activity.defaultViewModelCreationExtras
                // The provider is built on the activity's own store, factory and creation extras,
                // so the view model is scoped to the activity and reused by any lookup with the
                // same key.
                val provider = ViewModelProvider(viewModelStore, defaultViewModelProviderFactory, creationExtras)
                val modelClass = DataViewModel::class
                val qualifiedName = modelClass.qualifiedName
                // qualifiedName is null only for local or anonymous classes, which is why the else
                // branch throws.
                if ( qualifiedName != null ) {
                    // The key joins the library's default-key prefix with the class name, so this
                    // finds the same instance a plain provider.get(DataViewModel::class.java)
                    // would return.
                    val dataViewModel = provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:" + qualifiedName, modelClass.java) as DataViewModel
                    val lottie1 = secondary as Lottie1
                    val data: WeatherData?
                    if ( (lottie1.sessionStore as SessionStore).isSessionDateFromUser() ) {
                        val date = (lottie1.sessionStore as SessionStore).getSessionDate()
                        // Dates on or before DateUtils.startOfDay of the current time read the
                        // "past" location data. Later dates, and no stored date at all, read
                        // "default".
                        if ( !date.after(DateUtils.startOfDay(Date())) ) {
                            // getValue gives the LiveData's current value, which is null until one
                            // is set; a null data is passed on to update as is.
                            data = dataViewModel.getWeatherData("past").getValue() as WeatherData?
                        } else {
                            data = dataViewModel.getWeatherData("default").getValue() as WeatherData?
                        }
                    } else {
                        data = dataViewModel.getWeatherData("default").getValue() as WeatherData?
                    }
                    val lottieAnimationView = tertiary as LottieAnimationView
                    val drawable = lottieAnimationView.drawable
                    // The block is skipped when there is no drawable or the view has not been
                    // measured yet, and maxTextWidth then keeps its earlier value.
                    if ( drawable != null && lottieAnimationView.measuredHeight > 0 ) {
                        // width the animation takes at the view's height, from the drawable's aspect ratio
                        val aspectRatio = drawable.bounds.width().toFloat() / drawable.bounds.height()
                        val scaledWidth = lottieAnimationView.height * aspectRatio
                        // Example: a 1000×400 view with 200×100 drawable bounds gives an aspect
                        // ratio of 2.0 and a scaledWidth of 800. Then 800/1000 − 0.725 = 0.075,
                        // and (1 − 0.075) × 800 = 740 for maxTextWidth.
                        lottie1.maxTextWidth = ((1.0f - (scaledWidth / lottieAnimationView.width - 0.725f)) * scaledWidth).toInt()
                    }
                    // update receives the context, the layout data built from
                    // forecastDisplayState, and the data chosen above.
                    lottie1.update(context, dataViewModel.forecastDisplayState.toLayoutData(), data)
                    val floatProperty = LottieProperty.TEXT_SIZE
                    // Each of the five key paths gets one TEXT_SIZE and one TEXT callback, all
                    // wrapping the same lottie1 with distinct indexes 1 through 9 and 0.
                    lottieAnimationView.addValueCallback(KeyPath("0.6mm"), floatProperty, PropertyCallback(lottie1, 1))
                    val stringProperty = LottieProperty.TEXT
                    lottieAnimationView.addValueCallback(KeyPath("0.6mm"), stringProperty, PropertyCallback(lottie1, 2))
                    lottieAnimationView.addValueCallback(KeyPath("12m/s"), floatProperty, PropertyCallback(lottie1, 3))
                    lottieAnimationView.addValueCallback(KeyPath("12m/s"), stringProperty, PropertyCallback(lottie1, 4))
                    lottieAnimationView.addValueCallback(KeyPath("label_temperature"), floatProperty, PropertyCallback(lottie1, 5))
                    lottieAnimationView.addValueCallback(KeyPath("label_temperature"), stringProperty, PropertyCallback(lottie1, 6))
                    lottieAnimationView.addValueCallback(KeyPath("Cloudy"), floatProperty, PropertyCallback(lottie1, 7))
                    lottieAnimationView.addValueCallback(KeyPath("Cloudy"), stringProperty, PropertyCallback(lottie1, 8))
                    lottieAnimationView.addValueCallback(KeyPath("label_city"), floatProperty, PropertyCallback(lottie1, 9))
                    lottieAnimationView.addValueCallback(KeyPath("label_city"), stringProperty, PropertyCallback(lottie1, 0))
                } else {
                    throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
                }
            }
        }

    }
}
