package callbacks

import android.view.View

/** The views of the onboarding dialog's layout (its view binding). */
class CallbackRegistry(
    val rootView: View,
    val buttonClose: View,
    val confirm: View,
    val content: View,
    val pager: View,
    val indicator: View
)
