package authui

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

/** Failure listeners merged into one class; kind names the call site (1: the widget's category list, which keeps its first entry). */
class FailureHandler(val target: Any?, val kind: Int) : OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.w("FailureHandler", "kind $kind: ${e.message}", e)
    }
}
