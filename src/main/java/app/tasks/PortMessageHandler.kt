/*
 * Receives WebMessagePort messages and forwards their JSON to the global event dispatcher only
 * when it is prefixed by the view's token.
 */
package app.tasks

import android.webkit.WebMessage
import android.webkit.WebMessagePort

import app.core.ServiceLocator
import app.util.JsonUtils

internal class PortMessageHandler(private val webView: BridgeWebView) : WebMessagePort.WebMessageCallback() {

    override fun onMessage(port: WebMessagePort?, message: WebMessage?) {
        val messageData = message?.data

        if (messageData != null) {
            // Limit 2 splits at the first colon only, so "tok:{"a":1}" keeps the JSON's own colons
            // intact.
            val parts = messageData.split(":".toRegex(), 2)

            // Must be in format "token:messageJSON"
            if (parts.size == 2 && parts[0] == webView.token) {
                ServiceLocator.instance().eventDispatcher().dispatch(JsonUtils.parse(parts[1], null))
            }
        }
    }
}
