package app.callbacks

import android.content.Context

/** Where FrequencyCapStore keeps the history of its caps. */
interface FrequencyCapCallback {
    val context: Context
}
