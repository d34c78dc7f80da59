/*
 * Defines a view model scoped to the Application whose initializer constructs several LiveData
 * holders and integer lists at creation, keeping no fields afterwards.
 */
package mobi.cylerix.photoweather.features.overlaycatalog

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

/**
 * Dummy view model class.
 */
class MyViewModel(application: Application) : AndroidViewModel(application) {

    init {
        MutableLiveData<Any>()
        MutableLiveData<Any>()
        MutableLiveData<Any>()
        listOf(1, 2, 4)
        listOf(0, 4)
        MutableLiveData<Any>()
        listOf(0, 2, 4, 8)
        MutableLiveData<Any>()
    }
}
