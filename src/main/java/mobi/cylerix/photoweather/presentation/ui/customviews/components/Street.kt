/*
 * A geocoding view that shows a street name. It has one update overload per provider result type.
 * Each overload wraps the result in its matching adapter and writes the adapter's street into
 * text. Once isTextFromUser is true, both overloads skip the update, so text the user entered is
 * not overwritten by later geocoding results.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components

import android.content.Context
import android.util.AttributeSet

import com.google.android.gms.location.places.PlaceDetectionClient

import mobi.cylerix.appdal.model.GeocodingResult
import mobi.cylerix.appdal.model.geocoder.GeocoderResult
import mobi.cylerix.appdal.providers.GeocoderProvider
import mobi.cylerix.appdal.providers.GeocodingProvider
import mobi.cylerix.appdal.providers.Observable
import mobi.cylerix.photoweather.storage.adapter.GeocoderResultAdapter
import mobi.cylerix.photoweather.storage.adapter.GeocodingResultAdapter

class Street : GeocodingBase {

    private val TAG = Street::class.java.simpleName

    private var mPlaceDetectionClient: PlaceDetectionClient? = null

    /**
     * Backing flag read by both update overloads; it is false by default, so provider results fill
     * the text until it is set.
     */
    private var _textFromUser: Boolean = false

    var isTextFromUser: Boolean
        get() = _textFromUser
        set(textFromUser) {
            _textFromUser = textFromUser
        }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Handles GeocodingProvider results; the possibly null data goes straight into
     * GeocodingResultAdapter.
     */
    override fun update(observable: Observable<GeocodingProvider.Observer, GeocodingResult>?, data: GeocodingResult?) {

        if (!_textFromUser) {

            val adapter = GeocodingResultAdapter(data, resources)

            val detail = adapter.getStreet()

            text = detail
        }
    }

    /**
     * Handles GeocoderProvider results the same way, through GeocoderResultAdapter.
     */
    override fun update(observable: Observable<GeocoderProvider.Observer, GeocoderResult>?, data: GeocoderResult?) {

        if (!_textFromUser) {

            val adapter = GeocoderResultAdapter(data, resources)

            text = adapter.getStreet()
        }
    }
}
