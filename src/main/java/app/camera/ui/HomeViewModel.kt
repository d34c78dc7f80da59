package app.camera.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The home screen's state that its drawer listeners report to: a what's-new opening waits here until HomeFragment2 shows it. */
class HomeViewModel : ViewModel() {
    val whatsNewOpened = MutableLiveData(false)

    fun onWhatsNewOpened() {
        whatsNewOpened.value = true
    }
}
