/*
 * Extends the token-checked JavaScript bridge with a call that enables event messaging only when
 * the page supplies the view's token.
 */
package app.tasks

import android.webkit.JavascriptInterface

internal class EventBridge(private val webView2: BridgeWebView) : MessageBridge(webView2) {

    @JavascriptInterface
    fun enable_event_messaging(receivedToken: String) {
        if (receivedToken == webView2.token) {
            webView2.eventMessagingEnabled = true
        }
    }
}
