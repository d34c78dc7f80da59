package events

import android.view.View
import com.google.android.material.snackbar.Snackbar

/** Asks the home screen for its "tap to save" snackbar, with its action and its callback. */
class SnackbarEvent(val actionListener: View.OnClickListener, val callback: Snackbar.Callback)
