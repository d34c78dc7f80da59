package mobi.cylerix.photoweather.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel

/**
 * The page that MainFragment shows (0 camera, 1 editor, 2 social; events.CaptureMode order) and
 * the page before it; the activity's back and volume keys read it too.
 */
class MainFragmentViewModel(application: Application) : AndroidViewModel(application) {
    var currentPage = 0
    var previousPage = -1
}
