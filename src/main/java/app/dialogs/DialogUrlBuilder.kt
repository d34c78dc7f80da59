/*
 * Builds a dialog Uri from an action name and an optional Bundle of parameters, choosing the host
 * by whether the action is one of the names listed in A_2; the no-argument constructor leaves uri
 * unset.
 */
package app.dialogs

import android.net.Uri
import android.os.Bundle
import com.facebook.internal.A_2
import com.facebook.internal.K_2
import com.facebook.x_2
import kotlin.jvm.internal.Intrinsics

open class DialogUrlBuilder {
    /**
     * Reading uri on an instance made with the no-argument constructor throws
     * UninitializedPropertyAccessException.
     */
    lateinit var uri: Uri

    constructor(action: String, parameters: Bundle?) {
        // A null Bundle is replaced by an empty one.
        val parameters = parameters ?: Bundle()
        val dialogNames = A_2.values().map { it.b }
        // Dialogs listed in A_2 are served from the fb.gg host
        if (action in dialogNames) {
            uri = K_2.b(
                String.format("%s", "fb.gg"),
                Intrinsics.k("/dialog/", action),
                parameters
            )
        } else {
            // Any other action gets a path made of x_2.d(), then "/dialog/", then the action.
            uri = K_2.b(
                K_2.q(),
                x_2.d() + "/" + "dialog/" + action,
                parameters
            )
        }
    }

    constructor()
}
