package mobi.cylerix.photoweather.features.overlaycatalog

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.H_2
import collections.CollectionFactory

/**
 * Dummy view model class.
 */
class MyViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Nothing created here is kept in a field, so init leaves no state on the view model.
     */
    init {
        H_2<Any>()
        H_2<Any>()
        H_2<Any>()
        CollectionFactory.of(1, 2, 4)
        CollectionFactory.of(0, 4)
        H_2<Any>()
        CollectionFactory.of(0, 2, 4, 8)
        H_2<Any>()
    }
}
