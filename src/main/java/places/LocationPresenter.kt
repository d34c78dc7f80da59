package places

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.places.AddressLookup
import app.places.PlaceCache
import mobi.cylerix.photowheater.data.places.models.PlaceData

/**
 * The place names found for each request code, kept in memory and in the app's files (PlaceCache).
 */
class LocationPresenter(context: Context) {
    internal val addressLookup = AddressLookup(context)
    private val placeCache = PlaceCache(context)
    private val places = LinkedHashMap<String, MutableLiveData<List<PlaceData>>>()

    fun observePlaces(requestCode: String): LiveData<List<PlaceData>> =
        places.getOrPut(requestCode) { MutableLiveData() }

    fun saveData(requestCode: String, data: List<PlaceData>) {
        (observePlaces(requestCode) as MutableLiveData).value = data
    }

    /** Restores the places saved by [savePlaces]; a missing or unreadable file leaves them empty. */
    fun loadPlaces() {
        try {
            placeCache.loadPlaces().forEach { (requestCode, data) ->
                (observePlaces(requestCode) as MutableLiveData).postValue(data)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun savePlaces() {
        val data = LinkedHashMap<String, List<PlaceData>>()
        places.forEach { (requestCode, liveData) -> liveData.value?.let { data[requestCode] = it } }
        placeCache.savePlaces(data)
    }
}
