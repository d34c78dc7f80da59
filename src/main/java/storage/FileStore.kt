package storage

import android.content.Context
import app.callbacks.FrequencyCapCallback

/** Keeps the frequency caps' history in the app's files. */
class FileStore(override val context: Context) : FrequencyCapCallback
